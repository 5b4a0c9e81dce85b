// Replacement of the com.devin utility library's entry point, written from its callers.
package com.devin;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the com.devin.util helpers.
 */
public class UtilManager {

    private static Application application;

    /**
     * Called once from Application.onCreate before any helper is used.
     */
    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        if (application == null) {
            throw new IllegalStateException("UtilManager.init(Application) was not called");
        }
        return application;
    }
}
