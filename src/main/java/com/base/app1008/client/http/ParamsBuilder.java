/*
 * Builds the form-field map for ApiService calls, seeding it with uid whenever the user is logged
 * in. put replaces an existing key, so a caller's own uid overrides that default, and build hands
 * back the builder's own map rather than a copy.
 */
package com.base.app1008.client.http;

import androidx.collection.ArrayMap;

import com.base.app1008.client.util.UserInfoManager;

import java.util.Map;

public class ParamsBuilder {

    private Map<String, Object> map = new ArrayMap<>();

    public ParamsBuilder() {
        if (UserInfoManager.isLogin()) {
            map.put("uid", UserInfoManager.getUId());
        }
    }

    public ParamsBuilder put(String key, Object value) {
        map.put(key, value);

        return this;
    }

    public ParamsBuilder remove(String key) {
        map.remove(key);

        return this;
    }

    public Map<String, Object> build() {
        return map;
    }

    public static ParamsBuilder newInstance() {
        return new ParamsBuilder();
    }
}
