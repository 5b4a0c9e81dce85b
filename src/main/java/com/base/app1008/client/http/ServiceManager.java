/*
 * Builds the Retrofit ApiService lazily on the first call and returns that same instance
 * afterwards; synchronized keeps two threads from building two. Responses are parsed with Gson,
 * and calls can return RxJava 2 types. The base URL and client are read only once, so later
 * changes in HttpManager or OkHttpHelper do not reach this instance.
 */
package com.base.app1008.client.http;

import com.lib.http.manager.HttpManager;
import com.lib.http.okhttp.OkHttpHelper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one ApiService, on the configured base URL and the shared OkHttp client.
 */
public class ServiceManager {
    private static ApiService apiService;

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(HttpManager.getBaseUrl())
                    .client(OkHttpHelper.getClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
