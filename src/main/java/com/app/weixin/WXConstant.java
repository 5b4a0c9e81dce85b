/*
 * App ID read by the login and pay helpers; it is not final, so it can be reassigned before use.
 */
package com.app.weixin;

public class WXConstant {

    public static String WX_APP_ID = "YOUR_WX_APP_ID";
}
