// Replacement of the AndPermission library's Permission, written from its callers.
package com.yanzhenjie.permission;

import android.Manifest;

/**
 * Permission names.
 */
public final class Permission {

    private Permission() {
    }

    /**
     * Permissions asked for together.
     */
    public static final class Group {

        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        private Group() {
        }
    }
}
