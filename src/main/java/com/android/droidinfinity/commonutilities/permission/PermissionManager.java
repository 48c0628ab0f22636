/*
 * Requests Android runtime permissions and reports the result through one static callback. A
 * caller chains from, setCallback and setPermissions, then calls request. Below API 23 every
 * permission is reported granted at once. Otherwise PermissionActivity is started with the list in
 * extras, and Receiver later gets a broadcast with per-permission grant results, splits them into
 * denied and granted lists and calls the callback. The callback is shared by every manager, so the
 * last one set wins, and it is cleared after each delivered result.
 */
package com.android.droidinfinity.commonutilities.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager {

    private Context context;
    private String[] permissions;
    private String[] rationaleMessages;
    /**
     * Static so that Receiver, which has no manager instance, can reach it. It is nulled after
     * each result, so each setCallback serves one request.
     */
    private static PermissionCallback callback;

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static PermissionManager from(Context context) {
        WeakReference<Context> weakReference = new WeakReference<>(context);
        return new PermissionManager(weakReference.get());
    }

    public PermissionManager setCallback(PermissionCallback callback) {
        PermissionManager.callback = callback;
        return this;
    }

    public PermissionManager setPermissions(String... permissions) {
        // An empty list is rejected here, so request never starts the activity with nothing to ask
        // for.
        if (permissions.length == 0) throw new IllegalArgumentException("The permissions to request are missing");
        this.permissions = permissions;
        return this;
    }

    public void request() {
        // Before API 23 permissions are granted at install time, so all are reported granted with
        // no UI; the callback must already be set on this path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PermissionManager.callback.onGranted(Arrays.asList(permissions));
            PermissionManager.callback = null;
            return;
        }
        Intent permissionRequestIntent = new Intent(context, PermissionActivity.class);
        permissionRequestIntent.putExtra("__permissions__", permissions);
        permissionRequestIntent.putExtra("__rational_messages__", rationaleMessages);
        context.startActivity(permissionRequestIntent);
    }


    public interface PermissionCallback {
        void onGranted(List<String> permissions);

        void onDenied(List<String> permissions);
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && PermissionManager.callback != null) {
                try {
                    String[] permissions = intent.getStringArrayExtra("__permissions__");
                    int[] grantResults = intent.getIntArrayExtra("__grant_results__");
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    // Results pair with permissions by index: [CAMERA, CONTACTS] with [GRANTED,
                    // DENIED] gives onDenied([CONTACTS]) and then onGranted([CAMERA]).
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            granted.add(permissions[i]);
                        } else {
                            denied.add(permissions[i]);
                        }
                    }
                    if (denied.size() > 0) {
                        PermissionManager.callback.onDenied(denied);
                    }
                    if (granted.size() > 0) {
                        PermissionManager.callback.onGranted(granted);
                    }
                } catch (Exception e) {
                    // Missing extras or a shorter results array throw inside the try, and the
                    // error is only logged.
                    Crashlytics.log(e.getMessage());
                } finally {
                    // Cleared even after a failure, so a later broadcast cannot reach a callback
                    // set for an earlier request.
                    PermissionManager.callback = null;
                }
            }
        }
    }
}
