package com.base.app1008.client.util;

import android.text.TextUtils;

import com.devin.util.GsonUtils;
import com.devin.util.SharedPreUtils;

/**
 * Keeps the logged-in user across launches, as JSON in the shared preferences.
 */
public class UserInfoManager {
    private static final String KEY_USER_INFO = "user_info_json";
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    private UserInfoManager() {
    }

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public void saveUserInfo(UserInfo userInfo) {
        // Saving null stores "", the same value cleanUserInfo writes.
        SharedPreUtils.putParam(KEY_USER_INFO, userInfo == null ? "" : GsonUtils.getJsonByObj(userInfo));
    }

    /**
     * The saved user, or null when nobody is logged in.
     */
    public UserInfo getUserInfo() {
        // Reads the preference on every call and keeps no cache, so a save is seen at once.
        return GsonUtils.getObject((String) SharedPreUtils.getParam(KEY_USER_INFO, ""), UserInfo.class);
    }

    public void cleanUserInfo() {
        SharedPreUtils.putParam(KEY_USER_INFO, "");
    }

    public static boolean isLogin() {
        UserInfo userInfo = getInstance().getUserInfo();
        // A saved user without an id counts as logged out.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getId());
    }

    /**
     * The logged-in user's id, or "" when nobody is logged in.
     */
    public static String getUId() {
        UserInfo userInfo = getInstance().getUserInfo();
        // Never returns null; a missing user or id both give "".
        return userInfo == null || userInfo.getId() == null ? "" : userInfo.getId();
    }

    /**
     * The logged-in user's token, or "" when nobody is logged in.
     */
    public static String getToken() {
        UserInfo userInfo = getInstance().getUserInfo();
        return userInfo == null || userInfo.getToken() == null ? "" : userInfo.getToken();
    }
}
