/*
 * Turns the server's reply wrapper into a stream of its data alone, with every failure reduced to
 * one exception type. The call is subscribed on the io scheduler and the reply's code is checked
 * in flatMap. Any error from the call or from that check is mapped by toRespException. observeOn
 * comes last, so data and errors alike reach the observer on the main thread. BaseObserver turns
 * EMPTY_DATA back into null.
 */
package com.lib.http.rxjava.observable;

import com.google.gson.JsonParseException;
import com.lib.http.result.HttpRespException;
import com.lib.http.result.HttpRespResult;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * Runs the call on the io thread and delivers on the main thread. A success becomes its data; a
 * refusal or a failed call becomes an HttpRespException.
 */
public class ResultTransformer {

    /**
     * Stands for the data of a success that carried none, since RxJava cannot emit null;
     * BaseObserver hands null to onSuccess in its place.
     */
    public static final Object EMPTY_DATA = new Object();

    public static <T> ObservableTransformer<HttpRespResult<T>, T> transformer() {
        return new ObservableTransformer<HttpRespResult<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<HttpRespResult<T>> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .flatMap(new Function<HttpRespResult<T>, ObservableSource<T>>() {
                            @Override
                            @SuppressWarnings("unchecked")
                            public ObservableSource<T> apply(HttpRespResult<T> result) {
                                // Any code other than 1 is a refusal, e.g. a reply with code 0
                                // becomes HttpRespException(0, msg), keeping the server's msg for
                                // the user.
                                if (result.code != HttpRespResult.CODE_SUCCESS) {
                                    return Observable.error(new HttpRespException(result.code, result.msg));
                                }
                                // Observable.just rejects null, so null data goes out as the
                                // shared EMPTY_DATA object. The unchecked cast passes because
                                // generics are erased at runtime.
                                return Observable.just(result.data != null ? result.data : (T) EMPTY_DATA);
                            }
                        })
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<T>>() {
                            @Override
                            public ObservableSource<T> apply(Throwable e) {
                                // Also receives the HttpRespException raised in flatMap, which
                                // toRespException returns unchanged.
                                return Observable.error(toRespException(e));
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Gives a failed call a message the user can read.
     */
    private static HttpRespException toRespException(Throwable e) {
        if (e instanceof HttpRespException) {
            return (HttpRespException) e;
        }
        // All three are IOException subclasses, so they must be tested before the IOException case
        // below or they would get its generic message.
        if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException) {
            return new HttpRespException(HttpRespException.CODE_ERROR, "网络连接失败，请检查网络");
        }
        // Catches timeouts, SocketTimeoutException being a subclass. It is also an IOException,
        // hence its place ahead of that check.
        if (e instanceof InterruptedIOException) {
            return new HttpRespException(HttpRespException.CODE_ERROR, "网络连接超时，请稍后重试");
        }
        if (e instanceof HttpException) {
            // The HTTP status becomes the code, e.g. a 502 reply yields code 502 and a message
            // ending in （502）.
            int status = ((HttpException) e).code();
            return new HttpRespException(status, "服务器异常（" + status + "）");
        }
        // Gson's parse error is a runtime exception, not an IOException, so the IOException case
        // below would not catch it.
        if (e instanceof JsonParseException) {
            return new HttpRespException(HttpRespException.CODE_ERROR, "数据解析错误");
        }
        if (e instanceof IOException) {
            return new HttpRespException(HttpRespException.CODE_ERROR, "网络异常，请稍后重试");
        }
        // Anything else, such as a runtime exception thrown inside the call, gets CODE_ERROR and a
        // generic message.
        return new HttpRespException(HttpRespException.CODE_ERROR, "请求失败");
    }
}
