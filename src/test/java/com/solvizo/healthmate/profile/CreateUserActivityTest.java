package com.solvizo.healthmate.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.receiver.SleepTrackerReceiver;
import com.solvizo.healthmate.splash.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateUserActivityTest {

    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    /** Started as the login's skip starts it, the form typed in; the birth date keeps its default of 15 years ago. */
    private static CreateUserActivity create(String name, String weight, int heightUnit, String... height) {
        AppPreferences.putBoolean("log_in_visited", true);
        CreateUserActivity activity = Robolectric.buildActivity(CreateUserActivity.class, new Intent()).setup().get();
        ((TextView) activity.findViewById(R.id.display_name)).setText(name);
        ((TextView) activity.findViewById(R.id.weight)).setText(weight);
        ((Spinner) activity.findViewById(R.id.height_unit)).onItemClick(null, null, heightUnit, heightUnit);
        int[] ids = heightUnit == 0 ? new int[]{R.id.height} : new int[]{R.id.feet, R.id.inches};
        for (int i = 0; i < ids.length; i++) ((TextView) activity.findViewById(ids[i])).setText(height[i]);
        activity.findViewById(R.id.create_user).performClick();
        return activity;
    }

    @Test
    public void createsTheProfileUserAndFirstWeightArmsAlarmsSeedsRemindersAndRestartsTheSplash() {
        CreateUserActivity activity = create("Ann", "60", 0, "165");

        assertEquals("Ann", ProfileDao.getProfile().getTitle());
        assertEquals(165f, UserDetailsDao.getUserDetails().getHeight(), 0.01f);
        assertEquals(1, WeightTrackerDao.getCount());
        assertEquals(60f / (1.65f * 1.65f), WeightTrackerDao.getLatest().getBmi(), 0.05f);
        assertEquals(WeightTrackerDao.getLatest().getCount(), UserDetailsDao.getUserDetails().getDurationSec());
        assertTrue(AppPreferences.getBoolean("user_created", false));
        assertEquals("M", AppPreferences.getString("common_value_3", null));
        assertEquals(13, ReminderDao.getByType(3).size());
        assertEquals(1, ReminderDao.getByType(1).size());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a ->
                a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(SleepTrackerReceiver.class.getName())));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feetAndInchesAreStoredAsTotalInchesWithTheUnit() {
        create("Bo", "70", 1, "5", "7");
        assertEquals(67f, UserDetailsDao.getUserDetails().getHeight(), 0.01f);
        assertEquals(1, AppPreferences.getInt("default_height_unit", 0));
    }

    @Test
    public void invalidFieldsShowTheCodesMessageAndSaveNothing() {
        CreateUserActivity activity = create("", "60", 0, "165");
        assertNotNull(((TextView) activity.findViewById(R.id.display_name)).getError());
        activity = create("Ann", "60", 0, "90");
        assertEquals(activity.getString(R.string.error_enter_valid_value), ((TextView) activity.findViewById(R.id.height)).getError().toString());
        activity = create("Ann", "60", 1, "5", "12");
        assertEquals(activity.getString(R.string.error_enter_valid_value), ((TextView) activity.findViewById(R.id.inches)).getError().toString());
        activity = create("Ann", "10", 0, "165");
        assertEquals(activity.getString(R.string.error_enter_valid_value), ((TextView) activity.findViewById(R.id.weight)).getError().toString());
        assertNull(ProfileDao.getProfile());
        assertEquals(0, WeightTrackerDao.getCount());
        assertFalse(AppPreferences.getBoolean("user_created", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
