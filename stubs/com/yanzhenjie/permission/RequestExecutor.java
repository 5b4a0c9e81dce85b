// Replacement of the AndPermission library's RequestExecutor, written from its callers.
package com.yanzhenjie.permission;

/**
 * Goes on with a permission request after a rationale, or gives it up.
 */
public interface RequestExecutor {

    /** Asks the system for the permissions. */
    void execute();

    /** Gives up: the request ends as denied. */
    void cancel();
}
