/*
 * Launches WeChat payment from a server-supplied JSON string, either as a direct PayReq or by
 * opening a mini program pay page with a token. Each call creates and registers its own IWXAPI
 * with the shared app ID.
 */
package com.app.weixin.pay;

import android.content.Context;

import com.app.weixin.WXConstant;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayHelper {

	//支付
	public static void startWxPay(Context context, String jsonStr){
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, WXConstant.WX_APP_ID);
		msgApi.registerApp(WXConstant.WX_APP_ID);


		PayReq request = new PayReq();

		// optString yields an empty string for absent keys; a parse failure is only logged, and
		// the request is still sent with whatever fields were set.
		try {
			JSONObject json= new JSONObject(jsonStr);
			request.appId = json.optString("appid");
			request.partnerId = json.optString("partnerid");
			request.prepayId= json.optString("prepayid");
			request.packageValue = json.optString("package");
			request.nonceStr= json.optString("noncestr");
			request.timeStamp= json.optString("timestamp");
			request.sign= json.optString("sign");
		}catch(Exception e){
            e.printStackTrace();
		}

		msgApi.sendReq(request);
	}
	/**
	 * 小程序拉起支付：从参数中取出小程序原始ID（gh_appid）和支付令牌（token），
	 * 拉起小程序支付页面
	 *
	 * @param context
	 * @param resultStr
	 */
	public static void startWxPay2(Context context, String resultStr) {
		// Unlike startWxPay, malformed JSON here is rethrown unchecked, so the caller sees the
		// failure and nothing is sent.
		try {
			JSONObject json= new JSONObject(resultStr);
			String appid = json.optString("appid");
			String gh_appid = json.optString("gh_appid");    //小程序原始ID
			String token = json.optString("token");    //支付令牌

			IWXAPI msgApi = WXAPIFactory.createWXAPI(context, WXConstant.WX_APP_ID);
			msgApi.registerApp(WXConstant.WX_APP_ID);

			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = gh_appid;
			// Builds the mini program page path with the token and a fixed package name as query
			// parameters.
			req.path = "/pages/pay/index?token=" + token + "&pkg_name=" + "com.base.app1008.client";    //拉起小程序页面的可带参路径，不填默认拉起小程序首页
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开开发版，体验版和正式版

			msgApi.sendReq(req);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
