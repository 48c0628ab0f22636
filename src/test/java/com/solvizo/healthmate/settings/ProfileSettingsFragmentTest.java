package com.solvizo.healthmate.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.widgets.basic.Switch;
import com.google.firebase.database.FirebaseDatabase;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.profile.LoginActivity;
import com.solvizo.healthmate.profile.RestoreDataActivityTest;
import com.solvizo.healthmate.receiver.FirebaseSyncReceiver;
import com.solvizo.healthmate.service.sync.FirebaseBackupService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsFragmentTest {

    @After
    public void close() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        DatabaseHelper.getDatabase(org.robolectric.RuntimeEnvironment.getApplication());
        DatabaseHelper.closeDatabase();
    }

    /** The settings screen with its spinner on the profile section. */
    private static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        activity.settingsSpinner.onItemClick(null, null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfileSettingsFragment);
        return activity;
    }

    private static boolean syncAlarmArmed(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream().anyMatch(a ->
                a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(FirebaseSyncReceiver.class.getName()));
    }

    @Test
    public void premiumSyncNowRunsTheBackupAndAutoSyncArmsOrCancelsTheAlarm() {
        AppPreferences.putBoolean("app_value_1", true);
        AppPreferences.putBoolean("common_value_1", true);
        RestoreDataActivityTest.userNode("settings-token");
        SettingsActivity activity = open();
        View root = activity.findViewById(R.id.frame_container);
        assertEquals(View.VISIBLE, root.findViewById(R.id.root_scroll_view).getVisibility());

        root.findViewById(R.id.sync_now).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FirebaseBackupService.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("wifi_only_sync", true));

        Switch autoSync = root.findViewById(R.id.enable_disable_auto_sync);
        autoSync.performClick();
        assertFalse(AppPreferences.getBoolean("app_value_4", true));
        assertFalse(syncAlarmArmed(activity));
        autoSync.performClick();
        assertTrue(AppPreferences.getBoolean("app_value_4", false));
        assertTrue(syncAlarmArmed(activity));
    }

    @Test
    public void withoutPremiumSyncNowShowsTheProDialogAndStartsNothing() {
        RestoreDataActivityTest.userNode("free-token");
        SettingsActivity activity = open();
        activity.findViewById(R.id.frame_container).findViewById(R.id.sync_now).performClick();
        assertNull(shadowOf(activity).getNextStartedService());
        Dialog pro = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) pro.findViewById(R.id.message)).getText().toString().endsWith(activity.getString(R.string.info_pro_backup)));
    }
}
