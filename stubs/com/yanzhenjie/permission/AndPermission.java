// Replacement of the AndPermission library's entry point, written from its callers.
package com.yanzhenjie.permission;

import android.content.Context;

import androidx.activity.ComponentActivity;

/**
 * Runtime permission requests and the app's settings screen.
 */
public final class AndPermission {

    private AndPermission() {
    }

    /**
     * A request on behalf of the activity: permission(...), rationale, onGranted, onDenied, then
     * start().
     */
    public static PermissionRequest with(ComponentActivity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * The app's details page in the system settings, opened by execute().
     */
    public static SettingService permissionSetting(Context context) {
        return new SettingService(context);
    }
}
