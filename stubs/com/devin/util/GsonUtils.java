// Replacement of the com.devin utility library's GsonUtils, written from its callers.
package com.devin.util;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * JSON to object and back with Gson.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Returns null for a null or empty json.
     */
    public static <T> T getObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }

    public static String getJsonByObj(Object obj) {
        return GSON.toJson(obj);
    }
}
