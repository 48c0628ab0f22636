/*
 * Checks PermissionManager's round trip. A request starts PermissionActivity, which asks for the
 * permissions. The results are split into granted and denied lists, each passed to the callback.
 * The callback is then dropped, so a later result reaches no one. The second test feeds a result
 * straight into the Receiver.
 */
package com.android.droidinfinity.commonutilities.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /**
     * Granted and denied permissions collected from every callback call.
     */
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    /**
     * Counts calls to either callback method, so a repeated delivery would show up as an extra
     * count.
     */
    private int calls;

    private final PermissionManager.PermissionCallback callback = new PermissionManager.PermissionCallback() {
        @Override
        public void onGranted(List<String> permissions) {
            granted.addAll(permissions);
            calls++;
        }

        @Override
        public void onDenied(List<String> permissions) {
            denied.addAll(permissions);
            calls++;
        }
    };

    @Test
    public void requestRunsThroughPermissionActivityAndSplitsTheResultOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the call to request() starts the permission screen; setCallback and setPermissions
        // just configure it.
        PermissionManager.from(host).setCallback(callback)
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.BODY_SENSORS).request();
        Intent started = shadowOf(host).getNextStartedActivity();
        // The request is made by launching PermissionActivity, so the host itself never asks the
        // system for permissions.
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        // Both permissions are asked for together and in the order they were given.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.BODY_SENSORS), Arrays.asList(asked));
        // A mixed result, camera granted and sensors denied, should reach onGranted and onDenied
        // once each.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The result reaches the callback only after the main looper runs its queued work.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(Manifest.permission.CAMERA), granted);
        assertEquals(Arrays.asList(Manifest.permission.BODY_SENSORS), denied);
        assertEquals(2, calls);
        // The callback is cleared after one result, so a second result goes nowhere.
        new PermissionManager.Receiver().onReceive(app, new Intent()
                .putExtra("__permissions__", asked).putExtra("__grant_results__", new int[]{0, 0}));
        assertEquals(2, calls);
    }

    @Test
    public void allDeniedCallsOnlyOnDenied() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets a callback with no request, so the Receiver alone decides which methods are called.
        PermissionManager.from(app).setCallback(callback);
        new PermissionManager.Receiver().onReceive(app, new Intent()
                .putExtra("__permissions__", new String[]{Manifest.permission.CAMERA})
                .putExtra("__grant_results__", new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), denied);
        // With nothing granted, onGranted is not called at all, not even with an empty list.
        assertEquals(0, granted.size());
        assertEquals(1, calls);
    }
}
