package com.base.app1008.client.wxapi;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.weixin.pay.WXPayResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat answers a payment here. The answer is broadcast locally as "WX_PAY_COMPLETE" with a
 * WXPayResult under "payResult" (the pay screen then asks the server for the order's state), and
 * the screen closes. Takes WeChat's intent as WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    /**
     * Replaces the parent's handling entirely: only pay answers are broadcast here, and login
     * answers arriving here are dropped.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendPayResult(this, resp);
        }
        finish();
    }

    /**
     * Package-private and static so that WXEntryActivity can send a mini program answer in the
     * same form. Any code other than ERR_OK, a cancel included, arrives as a failure carrying its
     * errCode.
     */
    static void sendPayResult(Context context, BaseResp resp) {
        WXPayResult result = new WXPayResult();
        result.isSuccess = resp.errCode == BaseResp.ErrCode.ERR_OK;
        result.errCode = resp.errCode;
        Intent intent = new Intent("WX_PAY_COMPLETE");
        intent.putExtra("payResult", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
