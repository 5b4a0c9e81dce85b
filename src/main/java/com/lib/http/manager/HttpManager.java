/*
 * Static holder for the app's ConfigProvider and Application, set through setConfigProvider. Until
 * then the getters return an empty string or false and tokenExpired does nothing, so calls made
 * before setup don't throw.
 */
package com.lib.http.manager;

import android.app.Application;

public class HttpManager {
    private static ConfigProvider configProvider;
    /**
     * CertificateStreamFactory reads this directly to open assets, so it must be set before that.
     */
    public static Application application;

    public static void setConfigProvider(Application application, ConfigProvider configProvider) {
        HttpManager.application = application;
        HttpManager.configProvider = configProvider;
    }

    public static String getBaseUrl() {
        return configProvider == null ? "" : configProvider.getBaseUrl();
    }

    public static String getToken() {
        return configProvider == null ? "" : configProvider.getUserToken();
    }

    public static boolean isDebug() {
        return configProvider == null ? false : configProvider.isDebug();
    }

    public static boolean isTokenExpired() {
        return configProvider == null ? false : configProvider.isTokenExpired();
    }

    public static void tokenExpired(String cause) {
        if (configProvider != null) {
            configProvider.tokenExpired(cause);
        }
    }
}
