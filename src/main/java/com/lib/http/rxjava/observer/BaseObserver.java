package com.lib.http.rxjava.observer;

import com.lib.http.result.HttpRespException;
import com.lib.http.rxjava.observable.ResultTransformer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the data of a successful call in onSuccess (null when the reply carried none) and
 * every failure as an HttpRespException in onFailed.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // An identity check against the shared marker: data parsed from a reply is never that
        // object.
        onSuccess(t == ResultTransformer.EMPTY_DATA ? null : t);
    }

    @Override
    public void onError(Throwable e) {
        // Errors that did not pass through ResultTransformer get CODE_ERROR and their own message,
        // or the fixed text when the message is null.
        if (e instanceof HttpRespException) {
            onFailed((HttpRespException) e);
        } else {
            onFailed(new HttpRespException(HttpRespException.CODE_ERROR,
                    e.getMessage() != null ? e.getMessage() : "请求失败"));
        }
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailed(HttpRespException e);
}
