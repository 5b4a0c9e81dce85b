// Replacement of the com.devin utility library's MainLooper, written from its callers.
package com.devin.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main (UI) thread.
 */
public class MainLooper {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the main thread, else posts to the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
