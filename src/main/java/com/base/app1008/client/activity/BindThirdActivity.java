/*
 * Shows whether the current user has Alipay and WeChat bound and lets them bind or unbind each
 * one. onCreate loads the profile through getProfile, which fills personProfile and the two rows.
 * A tap on a row reads the flag for that row: "2" means bound, so unbind is called, and otherwise
 * binding starts. Alipay binding opens BindAliPayActivity with request code 1, and
 * onActivityResult refreshes when it returns OK. WeChat binding starts WXLoginHelper, whose result
 * arrives through the local "WX_LOGIN_COMPLETE" broadcast and is passed to bindWx. Every
 * successful bind or unbind calls getProfile again, and the receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.weixin.login.WXLoginHelper;
import com.app.weixin.login.WXLoginResult;
import com.base.app1008.client.R;
import com.base.app1008.client.bean.PersonProfile;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.UserInfoManager;
import com.devin.util.ToastUtils;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.result.HttpRespException;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;

import java.util.Map;

public class BindThirdActivity extends BaseTitleActivity {
    private LinearLayout llZfb;
    private TextView tvZfbResult;
    private TextView tvZfbBindState;
    private LinearLayout llWx;
    private TextView tvWxResult;
    private TextView tvWxBindState;
    /**
     * Null until the first successful getProfile, so the click handlers ignore taps made before
     * the profile has loaded.
     */
    private PersonProfile personProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_third);
        setTitleText("绑定账号");
        initView();
        setListener();
        getProfile();
        //注册 微信登录广播
        LocalBroadcastManager.getInstance(currActivity).registerReceiver(wxLoginBroadcastReceiver,
                new IntentFilter("WX_LOGIN_COMPLETE"));
    }

    /**
     * Starts the screen with plain startActivity, so no result goes back to the caller.
     */
    public static void startActivity(Activity currAct) {
        Intent intent = new Intent(currAct, BindThirdActivity.class);
        currAct.startActivity(intent);
    }

    private void initView() {

        llZfb = findViewById(R.id.ll_zfb);
        tvZfbResult = findViewById(R.id.tv_zfb_result);
        tvZfbBindState = findViewById(R.id.tv_zfb_bind_state);
        llWx = findViewById(R.id.ll_wx);
        tvWxResult = findViewById(R.id.tv_wx_result);
        tvWxBindState = findViewById(R.id.tv_wx_bind_state);

    }

    @Override
    protected void setListener() {
        super.setListener();
        llZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personProfile != null) {
                    // "2" marks a bound account, so tapping a bound Alipay row unbinds with type
                    // "2" instead of opening the bind screen.
                    if (TextUtils.equals(personProfile.is_zhifubao, "2")) {
                        unbind("2");
                    } else {
                        // Request code 1 is the one onActivityResult checks, so the rows refresh
                        // after this screen returns RESULT_OK.
                        BindAliPayActivity.startActivity(currActivity, 1);
                    }
                }
            }
        });
        llWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personProfile != null) {
                    if (TextUtils.equals(personProfile.is_weixin, "2")) {
                        // WeChat unbinding sends type "1", per the type mapping in unbind.
                        unbind("1");
                    } else {
                        // The login outcome does not come back through onActivityResult; it
                        // arrives later in wxLoginBroadcastReceiver.
                        WXLoginHelper.login(currActivity);
                    }
                }
            }
        });
    }

    /*微信登录广播接收器*/
    private final BroadcastReceiver wxLoginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WXLoginResult wxLoginResult = (WXLoginResult) intent.getSerializableExtra("loginResult");
            if (wxLoginResult.isSuccess) {
                //成功获得Code 后 使用Code绑定微信
                bindWx(wxLoginResult.code);
            } else {
                // On failure the WeChat error code is put into the toast text, and nothing is sent
                // to the server.
                ToastUtils.show("绑定失败（" + wxLoginResult.errCode + "）");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁 微信登录广播
        LocalBroadcastManager.getInstance(currActivity).unregisterReceiver(wxLoginBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled bind, or any other request code, leaves the displayed state as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //重新获取数据刷新状态
            getProfile();
        }
    }

    private void getProfile() {
        Map<String, Object> params = new ParamsBuilder()
                .put("membe_id", UserInfoManager.getUId())
                .build();

        ServiceManager.getApiService().userdetail(params).compose(bindToLifecycle())
                .compose(ResultTransformer.<PersonProfile>transformer())
                .compose(DialogTransformer.<PersonProfile>transformer(currActivity))
                .subscribe(new CommonObserver<PersonProfile>() {
                    @Override
                    public void onSuccess(final PersonProfile result) {
                        personProfile = result;
                        // TextUtils.equals also accepts null, so a missing flag counts as unbound.
                        // For example, is_zhifubao "2" shows "解绑" and the stored zhifubao account,
                        // and any other value shows "去绑定" and "未绑定".
                        tvZfbBindState.setText(TextUtils.equals(result.is_zhifubao, "2") ? "解绑" : "去绑定");
                        tvZfbResult.setText(TextUtils.equals(result.is_zhifubao, "2") ? result.zhifubao : "未绑定");
                        tvWxBindState.setText(TextUtils.equals(result.is_weixin, "2") ? "解绑" : "去绑定");
                        // The WeChat row shows a fixed "已绑定" text rather than an account name.
                        tvWxResult.setText(TextUtils.equals(result.is_weixin, "2") ? "已绑定" : "未绑定");
                    }

                    @Override
                    public void onFailed(HttpRespException e) {
                        super.onFailed(e);
                        // The error view's click handler, netErrorViewClick, runs getProfile
                        // again.
                        showNetErrorView();

                    }
                });
    }

    @Override
    protected void netErrorViewClick() {
        super.netErrorViewClick();
        getProfile();
    }

    /**
     * No onFailed override here, so a failed unbind gets only CommonObserver's default handling
     * and the rows stay unchanged.
     */
    private void unbind(final String type) {

        Map<String, Object> params = new ParamsBuilder()
                .put("membe_id", UserInfoManager.getUId())
                .put("type", type) // type (1 微信 2 支付宝)
                .build();

        ServiceManager.getApiService().unbind(params).compose(bindToLifecycle())
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<Object>() {
                    @Override
                    public void onSuccess(final Object result) {
                        // Re-fetches the profile so that both the rows and personProfile reflect
                        // the new binding state.
                        getProfile();
                    }
                });
    }

    /**
     * Receives the code from a successful WeChat login broadcast and sends it to the server
     * together with the user id.
     */
    private void bindWx(String code) {

        Map<String, Object> params = new ParamsBuilder()
                .put("membe_id", UserInfoManager.getUId())
                .put("code", code)
                .build();

        ServiceManager.getApiService().bindWX(params).compose(bindToLifecycle())
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<Object>() {
                    @Override
                    public void onSuccess(final Object result) {
                        getProfile();
                    }
                });
    }
}
