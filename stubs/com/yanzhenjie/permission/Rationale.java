// Replacement of the AndPermission library's Rationale, written from its callers.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

/**
 * Explains why permissions that were refused before are asked again; the executor goes on
 * (execute) or gives up (cancel).
 */
public interface Rationale {
    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}
