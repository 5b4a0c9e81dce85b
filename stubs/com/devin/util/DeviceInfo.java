// Replacement of the com.devin utility library's DeviceInfo, written from its callers.
package com.devin.util;

import com.devin.UtilManager;

/**
 * Facts about the device's screen.
 */
public class DeviceInfo {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return UtilManager.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
