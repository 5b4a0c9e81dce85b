/*
 * Wraps any Observable so a ProgressDialog is shown for the life of each subscription. Work is
 * deferred, so every subscription builds its own dialog. The dialog is shown when the upstream is
 * subscribed and dismissed in doFinally, which runs on completion, error or disposal. Cancelling
 * the dialog disposes that same subscription, which then also reaches doFinally.
 */
package com.lib.http.rxjava.observable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Shows a loading dialog from subscription until the call ends or is disposed. Subscribe on the
 * main thread. A cancelable dialog that the user cancels also cancels the call.
 */
public class DialogTransformer {

    /**
     * Same as the two-argument form with cancelable true, so the back key can end the call.
     */
    public static <T> ObservableTransformer<T, T> transformer(Activity activity) {
        return transformer(activity, true);
    }

    public static <T> ObservableTransformer<T, T> transformer(final Activity activity, final boolean cancelable) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(final Observable<T> upstream) {
                // One dialog per subscription, made when the subscription starts.
                return Observable.defer(new Callable<ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> call() {
                        // Built inside defer rather than in apply, so subscribing the same
                        // Observable again gets a fresh dialog instead of one already dismissed.
                        final ProgressDialog dialog = new ProgressDialog(activity);
                        dialog.setMessage("加载中...");
                        dialog.setCancelable(cancelable);
                        // Even when cancelable, only the back key cancels it, never a touch
                        // outside.
                        dialog.setCanceledOnTouchOutside(false);
                        return upstream
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(final Disposable disposable) {
                                        // The listener holds this subscription's Disposable, so a
                                        // cancel stops only this call.
                                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface d) {
                                                disposable.dispose();
                                            }
                                        });
                                        // A finishing activity gets no dialog, but the call still
                                        // goes ahead.
                                        if (!activity.isFinishing()) {
                                            dialog.show();
                                        }
                                    }
                                })
                                .doFinally(new Action() {
                                    @Override
                                    public void run() {
                                        // isShowing covers the cases where show was skipped or the
                                        // user already cancelled. No dismiss is attempted once the
                                        // activity is destroyed.
                                        if (dialog.isShowing() && !activity.isDestroyed()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    }
                });
            }
        };
    }
}
