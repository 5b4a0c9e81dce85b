package com.lib.http.okhttp.interceptor;

import android.text.TextUtils;

import com.lib.http.manager.HttpManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns the app's request into the one sent: a logged-in user's token (from the ConfigProvider)
 * goes along in the "token" header, unless the request already has one.
 */
public class ConvertInterceptor implements Interceptor {
    private static final String HEADER_TOKEN = "token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = HttpManager.getToken();
        // An empty token adds nothing. A token header the caller already set is kept rather than
        // overwritten.
        if (!TextUtils.isEmpty(token) && request.header(HEADER_TOKEN) == null) {
            request = request.newBuilder().header(HEADER_TOKEN, token).build();
        }
        return chain.proceed(request);
    }
}
