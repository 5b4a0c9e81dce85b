package com.lib.http.rxjava.observer;

import android.text.TextUtils;

import com.devin.util.ToastUtils;
import com.lib.http.result.HttpRespException;

/**
 * A BaseObserver that shows a failure's message as a toast; override onFailed to do more.
 */
public abstract class CommonObserver<T> extends BaseObserver<T> {

    @Override
    public void onFailed(HttpRespException e) {
        // A null or empty message falls back to the fixed text, so the toast is never blank.
        ToastUtils.show(TextUtils.isEmpty(e.getMessage()) ? "请求失败" : e.getMessage());
    }
}
