// Replacement of the AndPermission library's Action, written from its callers.
package com.yanzhenjie.permission;

import java.util.List;

/**
 * Called with the granted (onGranted) or the denied (onDenied) permissions.
 */
public interface Action {
    void onAction(List<String> permissions);
}
