/*
 * Exercises the Google Fit connection screen with Play services faked into the package manager.
 * Connecting needs Play services and Pro. It then needs a granted body sensors permission and a
 * RESULT_OK from Fit's consent screen. After that the connected flag is set, the disconnect button
 * shows, and the stored weight appears among the records collected by FitForTests; disconnecting
 * clears the flag again. Without Play services, or without Pro, connect only shows a message
 * dialog and starts nothing.
 */
package com.solvizo.healthmate.google_fit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.view.View;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.permission.PermissionActivity;
import com.google.android.gms.fitness.FitForTests;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriterTest;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.*;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitActivityTest {

    @After
    public void close() {
        // Resets the records collected by FitForTests so that the next test starts with none.
        FitForTests.clear();
        DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        DatabaseHelper.closeDatabase();
    }

    /** Google Play services and the Play Store installed, signed with Google's key, as on a phone with Play. */
    private static void installPlayServices() throws Exception {
        // Both members are private to Play services: a static array holding signature data, and a
        // method that returns one entry's bytes.
        Field keys = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        keys.setAccessible(true);
        bytes.setAccessible(true);
        // The services package and the Play Store are installed with identical data.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // A high version code keeps the installed services from counting as out of date.
            info.versionCode = 99999999;
            // The package is signed with the bytes of the first entry of that static array.
            info.signatures = new Signature[]{new Signature((byte[]) bytes.invoke(((Object[]) keys.get(null))[0]))};
            info.applicationInfo = new ApplicationInfo();
            // An enabled ApplicationInfo keeps the package from being seen as disabled.
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void proConnectsThroughTheFitPermissionSyncsTheWeightsAndDisconnects() throws Exception {
        installPlayServices();
        // Setting app_value_1 to true makes the app treat the user as Pro, as the Pro tests in
        // this suite also do.
        AppPreferences.putBoolean("app_value_1", true);
        GoogleFitWriterTest.signedInGoogleAccount();
        WeightTrackerFragmentTest.user();
        WeightTrackerDao.insert(WeightTrackerFragmentTest.row(70f, 1000L));
        GoogleFitActivity activity = Robolectric.buildActivity(GoogleFitActivity.class, new Intent()).setup().get();

        // Connect first starts the permission screen; its intent is replayed in a real
        // PermissionActivity and answered with a grant.
        activity.findViewById(R.id.connect).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.BODY_SENSORS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling the main looper lets the grant reach the activity, which then starts Fit's
        // consent screen for a result.
        ShadowLooper.idleMainLooper();
        Intent fitConsent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answering RESULT_OK completes the connection, which triggers the weight sync.
        shadowOf(activity).receiveResult(fitConsent, Activity.RESULT_OK, new Intent());

        assertTrue(AppPreferences.getBoolean("google_fit_connected", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disconnect).getVisibility());
        // The row of 70 inserted at time 1000 is written as "weight 70.0".
        assertTrue(FitForTests.written().contains("weight 70.0"));

        activity.findViewById(R.id.disconnect).performClick();
        assertFalse(AppPreferences.getBoolean("google_fit_connected", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connect).getVisibility());
    }

    @Test
    public void connectIsRefusedWithoutPlayServicesAndWithoutProWhenRemoteConfigSaysFitIsPro() throws Exception {
        GoogleFitActivity activity = Robolectric.buildActivity(GoogleFitActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.connect).performClick();
        // With no Play services installed, the dialog shows the Play services update text.
        assertEquals(activity.getString(R.string.common_google_play_services_wear_update_text), message());

        installPlayServices();
        activity.findViewById(R.id.connect).performClick();
        // Once Play services are installed but Pro is not set, the message ends with the Pro
        // notice, no screen starts and the connection flag stays unset.
        assertTrue(message().endsWith(activity.getString(R.string.info_pro_google_fit)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AppPreferences.getBoolean("google_fit_connected", false));
    }
}
