/*
 * Sends a WeChat authorization request with user-info scope. The reply comes back through the
 * SDK's callback path, not from this method.
 */
package com.app.weixin.login;

import android.content.Context;

import com.app.weixin.WXConstant;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXLoginHelper {

    /**
     * Sent as the request state so that the reply can be matched to this login request.
     */
    public static final String REQ_STATE = "app_request_login";//微信回到用的

    /**
     * 微信登录
     */
    public static void login(Context context) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, WXConstant.WX_APP_ID, true);
        wxApi.registerApp(WXConstant.WX_APP_ID);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = REQ_STATE;

        wxApi.sendReq(req);
    }

}
