package com.lib.http.rxjava.observable;

import com.lib.http.result.HttpRespResult;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.ObservableTransformer;

/**
 * Ends a call when the screen that made it is destroyed. Applied to the server's reply, before
 * ResultTransformer; T is the type of the reply's data.
 */
public class BindEventTransformer {

    public static <T> ObservableTransformer<HttpRespResult<T>, HttpRespResult<T>> transformer(RxAppCompatActivity activity) {
        // bindUntilEvent ends the stream with onComplete, not an error. After DESTROY, the
        // observer gets neither a result nor a failure.
        return activity.<HttpRespResult<T>>bindUntilEvent(ActivityEvent.DESTROY);
    }

    public static <T> ObservableTransformer<HttpRespResult<T>, HttpRespResult<T>> transformer(RxFragment fragment) {
        // Same rule for a fragment: the call ends quietly at the fragment's DESTROY.
        return fragment.<HttpRespResult<T>>bindUntilEvent(FragmentEvent.DESTROY);
    }
}
