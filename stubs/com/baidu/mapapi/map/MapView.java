// Stand-in for the Baidu map SDK's MapView, which cannot run here (no Baidu services, no map
// renderer): a plain View that holds the BaiduMap controller.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

/**
 * A blank view; the map state lives in getMap(). The lifecycle calls only track whether the view
 * is resumed or destroyed.
 */
public class MapView extends View {

    private final BaiduMap map = new BaiduMap();
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        checkInitialized();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkInitialized();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkInitialized();
    }

    private static void checkInitialized() {
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("SDKInitializer.initialize(context) must run before a MapView is made");
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
    }

    /** For tests: true between onResume and onPause. */
    public boolean isResumed() {
        return resumed;
    }

    /** For tests: true after onDestroy. */
    public boolean isDestroyed() {
        return destroyed;
    }
}
