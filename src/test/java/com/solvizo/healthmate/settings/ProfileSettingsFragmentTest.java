/*
 * Robolectric tests of the profile section of the settings screen, covering three cases. With the
 * premium flags set, sync now starts FirebaseBackupService and the auto-sync switch arms or
 * cancels an alarm for FirebaseSyncReceiver. Signed out, the empty state's button leads through
 * LoginActivity and back to a filled profile. Without premium, sync now only shows the Pro dialog.
 * open() prepares a signed-in user, then selects the profile entry in the section spinner and
 * checks that it is the fragment shown.
 */
package com.solvizo.healthmate.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.profile.LoginActivity;
import com.solvizo.healthmate.profile.LoginActivityTest;
import com.solvizo.healthmate.profile.RestoreDataActivityTest;
import com.solvizo.healthmate.receiver.FirebaseSyncReceiver;
import com.solvizo.healthmate.service.sync.FirebaseBackupService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsFragmentTest {

    @After
    public void close() {
        DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        DatabaseHelper.closeDatabase();
    }

    /** Signed in, the settings screen with its spinner on the profile section. */
    private static SettingsActivity open() {
        // Sets up the signed-in user node through the restore test's helper, so the profile
        // section has an account to show.
        RestoreDataActivityTest.userNode("settings-token");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        // Spinner position 1 is the profile section; the click is delivered straight to the
        // spinner with no parent or view.
        activity.settingsSpinner.onItemClick(null, null, 1, 1);
        // Lets the fragment transaction that the spinner started commit before the frame is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfileSettingsFragment);
        return activity;
    }

    private static boolean syncAlarmArmed(SettingsActivity activity) {
        // Scans every scheduled alarm for one whose PendingIntent targets FirebaseSyncReceiver;
        // alarms with no PendingIntent are skipped by the null check.
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().anyMatch(a -> a.operation != null
                && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(FirebaseSyncReceiver.class.getName()));
    }

    @Test
    public void premiumSyncNowRunsTheBackupAndAutoSyncArmsOrCancelsTheAlarm() {
        // Both flags are stored before the activity is built, so the profile section is created in
        // its premium state.
        AppPreferences.putBoolean("app_value_1", true);
        AppPreferences.putBoolean("common_value_1", true);
        SettingsActivity activity = open();
        View root = activity.findViewById(R.id.frame_container);
        // A visible scroll view means the account content is shown rather than the empty state the
        // signed-out test uses.
        assertEquals(View.VISIBLE, root.findViewById(R.id.root_scroll_view).getVisibility());
        root.findViewById(R.id.sync_now).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FirebaseBackupService.class.getName(), started.getComponent().getClassName());
        // The default of true means passing proves the manual sync sent wifi_only_sync as false.
        assertFalse(started.getBooleanExtra("wifi_only_sync", true));

        View autoSync = root.findViewById(R.id.enable_disable_auto_sync);
        // Auto sync starts on: the first click stores app_value_4 as false and cancels the alarm,
        // and the second click arms it again.
        autoSync.performClick();
        assertFalse(AppPreferences.getBoolean("app_value_4", true));
        assertFalse(syncAlarmArmed(activity));
        autoSync.performClick();
        assertTrue(syncAlarmArmed(activity));
    }

    @Test
    public void signUpFromTheAccountSettingsReturnsToThemAndShowsTheAccount() throws Exception {
        // No user node is prepared here, so the profile section opens on its empty state with the
        // sign-up button.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        activity.settingsSpinner.onItemClick(null, null, 1, 1);
        ShadowLooper.idleMainLooper();
        View root = activity.findViewById(R.id.frame_container);
        root.findViewById(R.id.empty_state_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        signIn.findViewById(R.id.google_sign_in).performClick();
        // Feeds the Google sign-in screen's result back to LoginActivity with a test account.
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivity(), Activity.RESULT_OK, LoginActivityTest.signInResult("Ann Lee", "ann@example.com"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(signIn).getNextStartedActivity()); // no restore over the existing profile
        // LoginActivity ends with RESULT_OK, which settings then receives.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());

        // Returning the login result to the settings activity makes the profile section reload and
        // show the new account.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.root_scroll_view).getVisibility());
        assertEquals("ann@example.com", ((TextView) root.findViewById(R.id.email_id)).getText().toString());
    }

    @Test
    public void withoutPremiumSyncNowShowsTheProDialogAndStartsNothing() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.frame_container).findViewById(R.id.sync_now).performClick();
        // Null means no service was started at all.
        assertNull(shadowOf(activity).getNextStartedService());
        // The Pro dialog's message is checked only for its ending, so any text before the backup
        // notice is allowed.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
                .endsWith(activity.getString(R.string.info_pro_backup)));
    }
}
