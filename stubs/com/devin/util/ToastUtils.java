// Replacement of the com.devin utility library's ToastUtils, written from its callers.
package com.devin.util;

import android.widget.Toast;

import com.devin.UtilManager;

/**
 * Short toasts on the application context, shown on the main thread.
 */
public class ToastUtils {

    public static void show(final String msg) {
        MainLooper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UtilManager.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
