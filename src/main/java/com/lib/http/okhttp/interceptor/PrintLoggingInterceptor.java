/*
 * An OkHttp interceptor that logs the request line, headers and body before passing the request
 * on. Afterwards it logs the reply's status, URL, elapsed time and body, or the failure. Each side
 * is switched on by a constructor flag, and what it sees depends on where in the chain it is
 * added.
 */
package com.lib.http.okhttp.interceptor;

import com.devin.util.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs the request and/or the response as they pass this point of the chain, through Logger
 * (silent unless logging is enabled).
 */
public class PrintLoggingInterceptor implements Interceptor {
    private static final String TAG = "HttpLog";
    /**
     * At most this much of a reply body is logged.
     */
    private static final long MAX_BODY = 64 * 1024;

    private final boolean printRequest;
    private final boolean printResponse;

    public PrintLoggingInterceptor(boolean printRequest, boolean printResponse) {
        this.printRequest = printRequest;
        this.printResponse = printResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printRequest) {
            Logger.d(TAG, "--> " + request.method() + " " + request.url() + "\n"
                    + request.headers() + requestBody(request.body()));
        }
        // The time covers only the rest of the chain after this point, network included.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            if (printResponse) {
                Logger.e(TAG, "<-- FAILED " + request.url() + ": " + e);
            }
            // Rethrown unchanged, so logging never hides a failure from the caller.
            throw e;
        }
        if (printResponse) {
            long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            Logger.d(TAG, "<-- " + response.code() + " " + response.request().url() + " (" + ms + "ms)\n"
                    + responseBody(response));
        }
        return response;
    }

    private static String requestBody(RequestBody body) throws IOException {
        if (body == null) {
            return "";
        }
        if (body instanceof MultipartBody) {
            // Multipart bodies are summarized by size instead of being read; contentLength can be
            // -1 when the size is unknown.
            return "(multipart body, " + body.contentLength() + " bytes)";
        }
        Buffer buffer = new Buffer();
        // Other bodies are written into a local buffer and decoded as UTF-8, whatever their
        // content type.
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    private static String responseBody(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return "";
        }
        MediaType type = body.contentType();
        if (type != null && !"text".equals(type.type()) && !type.subtype().contains("json")) {
            return "(" + type + " body)";
        }
        // peekBody copies at most MAX_BODY bytes without consuming them, so the caller still reads
        // the full body.
        return response.peekBody(MAX_BODY).string();
    }
}
