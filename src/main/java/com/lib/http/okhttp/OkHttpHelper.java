/*
 * Builds one OkHttpClient when the class loads and returns that same instance on every call. The
 * class cannot be instantiated.
 */
package com.lib.http.okhttp;

import com.lib.http.okhttp.interceptor.ConvertInterceptor;
import com.lib.http.okhttp.interceptor.PrintLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpHelper {
    /**
     * 超时时间（单位：秒）
     **/
    private static final int CONNECT_TIMEOUT = 10, READ_TIMEOUT = 25, WRITE_TIMEOUT = 25;
    private static OkHttpClient okHttpClient;

    static {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
               .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
               .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        // 在 ConvertInterceptor 前后各加一个 PrintLoggingInterceptor
        builder.addInterceptor(new PrintLoggingInterceptor(false, true));
        // Interceptors wrap each other in the order added. The request passes the first logger,
        // then the conversion, then the second logger, and the response comes back the reverse
        // way. So the second logger sees what ConvertInterceptor produced, and the first sees
        // traffic outside it.
        builder.addInterceptor(new ConvertInterceptor());
        builder.addInterceptor(new PrintLoggingInterceptor(true, false));
        okHttpClient = builder.build();
    }

    private OkHttpHelper() {
    }

    public static OkHttpClient getClient() {
        return okHttpClient;
    }
}
