package com.base.app1008.client.util;

import com.devin.util.SharedPreUtils;

/**
 * App settings kept across launches.
 */
public class AppConfig {
    private static final String KEY_FIRST_OPEN = "is_first_open_app";

    /**
     * True until saveIsFirstOpen() has been called once.
     */
    public static boolean isFirstOpenApp() {
        // The default true covers a fresh install. The cast relies on the stored value being the
        // Boolean that saveIsFirstOpen writes.
        return (Boolean) SharedPreUtils.getParam(KEY_FIRST_OPEN, true);
    }

    public static void saveIsFirstOpen() {
        SharedPreUtils.putParam(KEY_FIRST_OPEN, false);
    }
}
