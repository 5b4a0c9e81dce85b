/*
 * Declares the server's HTTP endpoints for Retrofit, whose generated implementation the callers
 * shown reach through ServiceManager.getApiService(). Each method returns an Observable of
 * HttpRespResult wrapping the expected payload type, and callers unwrap it with ResultTransformer
 * before subscribing. All but one method post a form-encoded body built from a field map, usually
 * produced by ParamsBuilder; the image upload instead sends a multipart body with a token part and
 * a file part. Retrofit throws when a FieldMap key or value is null, so no entry passed in may be
 * null.
 */
package com.base.app1008.client.http;

import com.base.app1008.client.bean.AreaBean;
import com.base.app1008.client.bean.BankCardBean;
import com.base.app1008.client.bean.BannerBean;
import com.base.app1008.client.bean.FanLiBean;
import com.base.app1008.client.bean.GongGaoBean;
import com.base.app1008.client.bean.OpenAccountBean;
import com.base.app1008.client.bean.OrderBean;
import com.base.app1008.client.bean.PayInfo;
import com.base.app1008.client.bean.PayResultBean;
import com.base.app1008.client.bean.PersonProfile;
import com.base.app1008.client.bean.PrivacyBean;
import com.base.app1008.client.bean.ShopBean;
import com.base.app1008.client.bean.UploadResult;
import com.base.app1008.client.util.UserInfo;
import com.lib.http.result.HttpRespResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Every path starts with a slash, so Retrofit resolves it from the host root of the base URL and
 * drops any path segment the base URL carries. Endpoints under /api/index cover accounts, shops,
 * orders, cards and rebates, while the two under /api/llianpay start account opening and agreement
 * payment. addCard, openacct_apply and pap_agree_apply all answer with OpenAccountBean, so a card
 * binding result is read with the same bean as account opening. Calling a method only builds the
 * Observable; the request is sent when it is subscribed.
 */
public interface ApiService {
    //注册/api/index/register
    @FormUrlEncoded
    @POST("/api/index/register")
    Observable<HttpRespResult<Object>> register(@FieldMap Map<String, Object> fieldMap);

    //登录（密码登录）
    @FormUrlEncoded
    @POST("/api/index/login")
    Observable<HttpRespResult<UserInfo>> loginForPwd(@FieldMap Map<String, Object> fieldMap);

    //登录（验证码登录）
    @FormUrlEncoded
    @POST("/api/index/yzmlogin")
    Observable<HttpRespResult<UserInfo>> loginForCaptcha(@FieldMap Map<String, Object> fieldMap);

    //修改密码
    @FormUrlEncoded
    @POST("/api/index/updatePassword")
    Observable<HttpRespResult<Object>> modifyPwd(@FieldMap Map<String, Object> fieldMap);

    //重置密码
    @FormUrlEncoded
    @POST("/api/index/forget")
    Observable<HttpRespResult<Object>> resetPwd(@FieldMap Map<String, Object> fieldMap);

    //发送验证码
    @FormUrlEncoded
    @POST("/api/index/sendMsg")
    Observable<HttpRespResult<Object>> getVerifyCode(@FieldMap Map<String, Object> fieldMap);

    //轮播图
    @FormUrlEncoded
    @POST("/api/index/banner")
    Observable<HttpRespResult<List<BannerBean>>> getBanner(@FieldMap Map<String, Object> fieldMap);

    //商家列表
    @FormUrlEncoded
    @POST("/api/index/supplier")
    Observable<HttpRespResult<List<ShopBean>>> getShopList(@FieldMap Map<String, Object> fieldMap);

    //商家详情
    @FormUrlEncoded
    @POST("/api/index/supplierdetail")
    Observable<HttpRespResult<ShopBean>> getShopDetail(@FieldMap Map<String, Object> fieldMap);

    //用户信息
    @FormUrlEncoded
    @POST("/api/index/userdetail")
    Observable<HttpRespResult<PersonProfile>> userdetail(@FieldMap Map<String, Object> fieldMap);

    //修改个人信息
    @FormUrlEncoded
    @POST("/api/index/userupdate")
    Observable<HttpRespResult<Object>> userupdate(@FieldMap Map<String, Object> fieldMap);

    /**
     * ysxy posts its field map to /api/index/getys and, once ResultTransformer unwraps the
     * response, yields a PrivacyBean.
     */
    @FormUrlEncoded
    @POST("/api/index/getys")
    Observable<HttpRespResult<PrivacyBean>> ysxy(@FieldMap Map<String, Object> fieldMap);

    //注销
    @FormUrlEncoded
    @POST("/api/index/zhuxiao")
    Observable<HttpRespResult<Object>> zhuxiao(@FieldMap Map<String, Object> fieldMap);

    //地区列表
    @FormUrlEncoded
    @POST("/api/index/diqu")
    Observable<HttpRespResult<List<AreaBean>>> getAreaList(@FieldMap Map<String, Object> fieldMap);

    //银行卡列表
    @FormUrlEncoded
    @POST("/api/index/card")
    Observable<HttpRespResult<List<BankCardBean>>> cardList(@FieldMap Map<String, Object> fieldMap);

    // 绑定银行卡
    @FormUrlEncoded
    @POST("/api/index/addcard")
    Observable<HttpRespResult<OpenAccountBean>> addCard(@FieldMap Map<String, Object> fieldMap);

    //返利记录
    @FormUrlEncoded
    @POST("/api/index/orderlists")
    Observable<HttpRespResult<List<FanLiBean>>> getFanLiList(@FieldMap Map<String, Object> fieldMap);

    //上传图片
    @Multipart
    @POST("/api/index/upload")
    Observable<HttpRespResult<UploadResult>> uploadSingleImg(
            @Part("token") String token,
            @Part MultipartBody.Part file_part);

    //添加订单
    @FormUrlEncoded
    @POST("/api/index/orderinsert")
    Observable<HttpRespResult<PayInfo>> orderinsert(@FieldMap Map<String, Object> map);

    //订单状态
    @FormUrlEncoded
    @POST("/api/index/getPayStatus")
    Observable<HttpRespResult<PayResultBean>> getPayStatus(@FieldMap Map<String, Object> fieldMap);

    //用户的所有订单
    @FormUrlEncoded
    @POST("/api/index/orderlist")
    Observable<HttpRespResult<List<OrderBean>>> orderList(@FieldMap Map<String, Object> fieldMap);

    //订单详情
    @FormUrlEncoded
    @POST("/api/index/orderdetail")
    Observable<HttpRespResult<OrderBean>> orderDetail(@FieldMap Map<String, Object> fieldMap);

    //提现
    @FormUrlEncoded
    @POST("/api/index/tixian")
    Observable<HttpRespResult<Object>> tixian(@FieldMap Map<String, Object> fieldMap);

    //微信绑定户
    @FormUrlEncoded
    @POST("/api/index/bangding")
    Observable<HttpRespResult<Object>> bindWX(@FieldMap Map<String, Object> fieldMap);

    //微信解绑
    @FormUrlEncoded
    @POST("/api/index/jiebang")
    Observable<HttpRespResult<Object>> unbind(@FieldMap Map<String, Object> fieldMap);

    //公告列表
    @FormUrlEncoded
    @POST("/api/index/gonggao")
    Observable<HttpRespResult<List<GongGaoBean>>> getGongGaoList(@FieldMap Map<String, Object> map);

    //删除卡
    @FormUrlEncoded
    @POST("/api/index/jiebangcard")
    Observable<HttpRespResult<Object>> delCard(@FieldMap Map<String, Object> map);

    //开户
    @FormUrlEncoded
    @POST("/api/llianpay/openacct_apply")
    Observable<HttpRespResult<OpenAccountBean>> openacct_apply(@FieldMap Map<String, Object> map);

    //连连协议支付申请
    @FormUrlEncoded
    @POST("/api/llianpay/pap_agree_apply")
    Observable<HttpRespResult<OpenAccountBean>> pap_agree_apply(@FieldMap Map<String, Object> map);



}
