package com.base.app1008.client.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.weixin.WXConstant;
import com.app.weixin.pay.WXPayResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment here. The answer is broadcast locally as "WX_PAY_COMPLETE" with a
 * WXPayResult under "payResult" (the pay screen then asks the server for the order's state), and
 * the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXConstant.WX_APP_ID, true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendPayResult(this, resp);
        }
        finish();
    }

    static void sendPayResult(Context context, BaseResp resp) {
        WXPayResult result = new WXPayResult();
        result.isSuccess = resp.errCode == BaseResp.ErrCode.ERR_OK;
        result.errCode = resp.errCode;
        Intent intent = new Intent("WX_PAY_COMPLETE");
        intent.putExtra("payResult", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
