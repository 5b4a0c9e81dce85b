// Replacement of the com.devin utility library's DensityUtils, written from its callers.
package com.devin.util;

import com.devin.UtilManager;

/**
 * dp to px conversion with the application's display density.
 */
public class DensityUtils {

    public static int dip2px(float dpValue) {
        float scale = UtilManager.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
