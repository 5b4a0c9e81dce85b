package com.base.app1008.client.util;

import android.text.TextUtils;

import com.base.app1008.client.BuildConfig;

public class Utils {

    /**
     * A server path ("/img/a.png" or "img/a.png") made into a full URL on BuildConfig.BASE_URL;
     * a full URL, or an empty one, is returned as it is.
     */
    public static String getUrl(String path) {
        // null and "" come back unchanged, so null stays null.
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = BuildConfig.BASE_URL;
        // One trailing slash is trimmed so that a base ending in "/" joined with "/img/a.png" has
        // a single slash between them.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (path.startsWith("/") ? path : "/" + path);
    }
}
