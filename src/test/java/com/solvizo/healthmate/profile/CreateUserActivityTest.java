/*
 * Covers the profile creation screen as the sign-in flow opens it. create() fills the form, picks
 * a height unit and presses create. The first test checks what one valid submission writes:
 * profile, details, first weight, reminders, sleep alarm and the splash restart. The second test
 * checks that each invalid field blocks saving. The database is closed after each test, so rows
 * from one test do not reach the next.
 */
package com.solvizo.healthmate.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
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
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CreateUserActivityTest {

    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    /** Started as the login starts it; the name is the one the sign-in stored unless typed; the birth date keeps its default (15 years ago). */
    private static CreateUserActivity create(String name, String weight, int heightUnit, String... height) {
        // An empty intent, as the login starts the screen.
        CreateUserActivity activity = Robolectric.buildActivity(CreateUserActivity.class, new Intent()).setup().get();
        if (name != null) ((TextView) activity.findViewById(R.id.display_name)).setText(name);
        ((TextView) activity.findViewById(R.id.weight)).setText(weight);
        ((Spinner) activity.findViewById(R.id.height_unit)).onItemClick(null, null, heightUnit, heightUnit);
        int[] ids = heightUnit == 0 ? new int[]{R.id.height} : new int[]{R.id.feet, R.id.inches};
        for (int i = 0; i < ids.length; i++) ((TextView) activity.findViewById(ids[i])).setText(height[i]);
        activity.findViewById(R.id.create_user).performClick();
        return activity;
    }

    @Test
    public void createsProfileUserAndFirstWeightArmsSleepAlarmSeedsRemindersAndRestartsTheSplash() {
        // The sign-in stores the name under the "age" key, and with no name typed the form keeps
        // it.
        AppPreferences.putString("age", "Ann");
        CreateUserActivity activity = create(null, "60", 0, "165");
        assertEquals("Ann", ProfileDao.getProfile().getTitle());
        assertEquals(165f, UserDetailsDao.getUserDetails().getHeight(), 0.01f);
        // 60 / 1.65² ≈ 22.04 is the BMI the first weight row is expected to get.
        assertEquals(60f / (1.65f * 1.65f), WeightTrackerDao.getLatest().getBmi(), 0.05f);
        // The details are expected to hold the same number as the first weight row's count.
        assertEquals(WeightTrackerDao.getLatest().getCount(), UserDetailsDao.getUserDetails().getDurationSec());
        assertTrue(AppPreferences.getBoolean("user_created", false));
        // Type 3 reminders are seeded thirteen times and type 1 once.
        assertEquals(13, ReminderDao.getByType(3).size());
        assertEquals(1, ReminderDao.getByType(1).size());
        assertTrue(shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().anyMatch(a -> a.operation != null
                && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(SleepTrackerReceiver.class.getName())));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A height typed in feet and inches is stored as total inches.
        create("Ann", "60", 1, "5", "7");
        // 5 × 12 + 7 = 67.
        assertEquals(67f, UserDetailsDao.getUserDetails().getHeight(), 0.01f);
    }

    @Test
    public void invalidFieldsShowTheCodesMessageAndSaveNothing() {
        // An empty name puts an error on the name field.
        CreateUserActivity activity = create("", "60", 0, "165");
        assertNotNull(((TextView) activity.findViewById(R.id.display_name)).getError());
        String invalid = activity.getString(R.string.error_enter_valid_value);
        // A height of 90 cm is refused, and in feet and inches a value of 12 inches is refused.
        assertEquals(invalid, ((TextView) create("Ann", "60", 0, "90").findViewById(R.id.height)).getError().toString());
        assertEquals(invalid, ((TextView) create("Ann", "60", 1, "5", "12").findViewById(R.id.inches)).getError().toString());
        // A weight of 10 is refused too. None of the four submissions saved a profile, set
        // user_created or started the splash.
        activity = create("Ann", "10", 0, "165");
        assertEquals(invalid, ((TextView) activity.findViewById(R.id.weight)).getError().toString());
        assertNull(ProfileDao.getProfile());
        assertFalse(AppPreferences.getBoolean("user_created", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
