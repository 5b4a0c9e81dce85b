package com.base.app1008.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.weixin.WXConstant;
import com.app.weixin.login.WXLoginResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers the login request (and the mini program pay) here. A login answer is broadcast
 * locally as "WX_LOGIN_COMPLETE" with a WXLoginResult under "loginResult"; a mini program answer
 * as the pay answer. Then the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // true makes the SDK check the signature of the calling WeChat app.
        api = WXAPIFactory.createWXAPI(this, WXConstant.WX_APP_ID, true);
        // This screen has no UI of its own, so an intent the SDK cannot handle closes it at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets getIntent return the latest WeChat intent.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests coming from WeChat are not handled, only closed.
     */
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WXLoginResult result = new WXLoginResult();
            // code is only of use when errCode is ERR_OK; errCode lets the receiver tell a cancel
            // from a refusal.
            result.isSuccess = resp.errCode == BaseResp.ErrCode.ERR_OK;
            result.errCode = resp.errCode;
            result.code = ((SendAuth.Resp) resp).code;
            Intent intent = new Intent("WX_LOGIN_COMPLETE");
            intent.putExtra("loginResult", result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The pay mini program started by WXPayHelper.startWxPay2 returns here.
            WXPayEntryActivity.sendPayResult(this, resp);
        }
        // Closes for every answer, including types that neither branch handles.
        finish();
    }
}
