// Stand-in for the Baidu map SDK's initializer, which cannot run here (no Baidu services).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Records the privacy consent and the initialization the map views expect.
 */
public class SDKInitializer {

    private static boolean agreePrivacy;
    private static boolean initialized;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    /**
     * Like the real SDK, refuses to start before the privacy consent.
     */
    public static void initialize(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("SDKInitializer.setAgreePrivacy(context, true) must come first");
        }
        initialized = true;
    }

    /**
     * True once initialize() has run; a MapView cannot be made before.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
