// Replacement of the AndPermission library's permission request, written from its callers.
package com.yanzhenjie.permission;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One runtime permission request. Held permissions go straight to onGranted; otherwise the
 * rationale (if set, and the system says one should be shown) decides, then the system is asked
 * through the activity's ActivityResultRegistry, and onGranted gets all the permissions or
 * onDenied the refused ones.
 */
public class PermissionRequest implements RequestExecutor {

    private static int nextKey = 0;

    private final ComponentActivity activity;
    private String[] permissions = new String[0];
    private Rationale rationale;
    private Action granted;
    private Action denied;
    private ActivityResultLauncher<String[]> launcher;

    PermissionRequest(ComponentActivity activity) {
        this.activity = activity;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest rationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> missing = notHeld();
        if (missing.isEmpty()) {
            finish();
            return;
        }
        if (rationale != null) {
            for (String permission : missing) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    rationale.showRationale(activity, missing, this);
                    return;
                }
            }
        }
        execute();
    }

    @Override
    public void execute() {
        launcher = activity.getActivityResultRegistry().register("AndPermission#" + (nextKey++),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher.unregister();
                        finish();
                    }
                });
        launcher.launch(permissions);
    }

    @Override
    public void cancel() {
        finish();
    }

    /** Calls onGranted when every permission is held, else onDenied with the missing ones. */
    private void finish() {
        List<String> missing = notHeld();
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(new ArrayList<>(Arrays.asList(permissions)));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }

    private List<String> notHeld() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
