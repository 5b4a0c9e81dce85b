package com.lib.common.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of every screen: lifecycle-bound calls through RxAppCompatActivity.
 */
public class BaseActivity extends RxAppCompatActivity {
    /**
     * The same object as this, for use inside anonymous classes, where this means the inner
     * object.
     */
    protected BaseActivity currActivity = this;

    /**
     * Lets the layout draw under a transparent status bar. Call before setContentView.
     */
    protected void setTranslucentStatus() {
        Window window = getWindow();
        // From Lollipop on, the bar is made transparent directly. DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for setStatusBarColor to apply. Older versions fall back to the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Replaces any visibility flags set before, rather than adding to them.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Hook where a screen attaches its listeners; each screen calls it itself once its views are
     * found.
     */
    protected void setListener() {
    }
}
