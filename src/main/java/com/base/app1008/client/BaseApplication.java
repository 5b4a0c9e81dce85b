/*
 * Sets up process-wide services when the app starts. attachBaseContext installs MultiDex and
 * publishes the instance through a static field. onCreate then initialises the utility library,
 * switches logging by one build flag, and gives the HTTP layer a provider that supplies debug
 * mode, base URL and the current user token.
 */
package com.base.app1008.client;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.base.app1008.client.util.UserInfoManager;
import com.devin.UtilManager;
import com.devin.util.Logger;
import com.lib.http.manager.ConfigProvider;
import com.lib.http.manager.HttpManager;

public class BaseApplication extends Application {

    private static BaseApplication application;

    /**
     * Returns null until attachBaseContext has run on this process.
     */
    public static BaseApplication getInstance() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        UtilManager.init(this);
        Logger.setLogEnabled(BuildConfig.ENABLE_DEBUG);

        HttpManager.setConfigProvider(this, new ConfigProvider() {
            @Override
            public boolean isDebug() {
                return BuildConfig.DEBUG;
            }

            @Override
            public String getBaseUrl() {
                return BuildConfig.BASE_URL;
            }

            @Override
            public String getUserToken() {
                // The token is looked up on every call rather than captured once, so a token
                // stored later is returned without registering the provider again.
                return UserInfoManager.getToken();
            }

        });


    }
}
