/*
 * Robolectric tests of the sleep section of the settings. It is opened with
 * SettingsActivityTest.open and spinner position 3, and is checked through the SLEEP_PREFERENCES
 * file directly. Turning tracking off stores false in Sleep1 and Sleep2, stops
 * SleepTrackerService, clears alarms and hides container2. Turning it on arms a daily 20:00 alarm
 * for SleepTrackerReceiver. Foreground tracking and the goal are stored in Sleep13 and Sleep14,
 * and a stored goal of 13 is reset to 9 when the section opens.
 */
package com.solvizo.healthmate.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.droidinfinity.commonutilities.widgets.advanced.SeekBar;
import com.android.droidinfinity.commonutilities.widgets.basic.Switch;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.receiver.SleepTrackerReceiver;
import com.solvizo.healthmate.service.SleepTrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** J37 (sleep): tracking on and off, foreground tracking and the sleep goal. */
@RunWith(RobolectricTestRunner.class)
public class SleepSettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The sleep preferences live in their own private file, read here without going through the
     * app's helpers.
     */
    private final SharedPreferences sleep = app.getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);

    /** The settings on their sleep section, picked in the spinner (the fourth entry without a camera). */
    private static SettingsActivity open() {
        SettingsActivity settings = SettingsActivityTest.open();
        // Position 3 is sleep only while no camera value is stored; a camera inserts heart rate at
        // that index.
        settings.settingsSpinner.onItemClick(null, null, 3, 3);
        ShadowLooper.idleMainLooper();
        return settings;
    }

    @Test
    public void switchesTrackingAndStoresForegroundAndGoal() {
        SettingsActivity settings = open();
        View root = settings.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        Switch tracking = root.findViewById(R.id.enable_disable_sleep_tracking);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Tracking starts switched on.
        assertTrue(tracking.isChecked());

        tracking.setChecked(false, false);
        // The defaults of true mean both checks pass only if false was written.
        assertFalse(sleep.getBoolean("Sleep1", true));
        assertFalse(sleep.getBoolean("Sleep2", true));
        assertEquals(SleepTrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Turning tracking off leaves no scheduled alarm of any kind.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(View.GONE, root.findViewById(R.id.container2).getVisibility());

        tracking.setChecked(true, false);
        assertTrue(sleep.getBoolean("Sleep1", false));
        // Turning it back on schedules a repeating alarm every AlarmManager.INTERVAL_DAY.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        // The trigger time is read in the default time zone, so it must fall at 20:00 exactly,
        // with minute 0.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(SleepTrackerReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(View.VISIBLE, root.findViewById(R.id.container2).getVisibility());

        ((Switch) root.findViewById(R.id.enable_foreground_sleep_tracking)).setChecked(true, false);
        assertTrue(sleep.getBoolean("Sleep13", false));
        ((SeekBar) root.findViewById(R.id.goal_sleep_time)).setValue(7.5f);
        // The goal value 7.5 is stored unchanged as a float.
        assertEquals(7.5f, sleep.getFloat("Sleep14", 0f), 0f);

        root.findViewById(R.id.tutorial1).performClick();
        // The tutorial dialog is kept in the activity's dialog field.
        AlertDialog tutorial = settings.dialog;
        assertEquals(app.getString(R.string.tutorial_sleep_content_2), ((TextView) tutorial.findViewById(R.id.content2)).getText().toString());
        tutorial.findViewById(R.id.button_accept).performClick();
        // Accepting dismisses the tutorial.
        assertFalse(tutorial.isShowing());
    }

    @Test
    public void storedGoalOutsideFourToTwelveHoursBecomesNine() {
        // 13 hours is stored before opening, above the four-to-twelve range in the test name.
        sleep.edit().putFloat("Sleep14", 13f).apply();
        SeekBar goal = open().findViewById(R.id.goal_sleep_time);
        // Opening the section alone rewrites the stored goal to 9 and sets the slider to match.
        assertEquals(9f, sleep.getFloat("Sleep14", 0f), 0f);
        assertEquals(9f, goal.getValue(), 0f);
    }
}
