package com.solvizo.healthmate.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.base.FragmentHostActivity;

import com.android.droidinfinity.commonutilities.widgets.advanced.SeekBar;
import com.android.droidinfinity.commonutilities.widgets.basic.Switch;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.receiver.SleepTrackerReceiver;
import com.solvizo.healthmate.service.SleepTrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** J37 (sleep): tracking on and off, foreground tracking and the sleep goal. */
@RunWith(RobolectricTestRunner.class)
public class SleepSettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sleep = app.getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);

    @Test
    public void switchesTrackingAndStoresForegroundAndGoal() {
        View root = FragmentHostActivity.host(new SleepSettingsFragment()).getView();
        Switch tracking = root.findViewById(R.id.enable_disable_sleep_tracking);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(tracking.isChecked());

        tracking.setChecked(false, false);
        assertFalse(sleep.getBoolean("Sleep1", true));
        assertFalse(sleep.getBoolean("Sleep2", true));
        assertEquals(SleepTrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(View.GONE, root.findViewById(R.id.container2).getVisibility());

        tracking.setChecked(true, false);
        assertTrue(sleep.getBoolean("Sleep1", false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(SleepTrackerReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(View.VISIBLE, root.findViewById(R.id.container2).getVisibility());

        ((Switch) root.findViewById(R.id.enable_foreground_sleep_tracking)).setChecked(true, false);
        assertTrue(sleep.getBoolean("Sleep13", false));
        ((SeekBar) root.findViewById(R.id.goal_sleep_time)).setValue(7.5f);
        assertEquals(7.5f, sleep.getFloat("Sleep14", 0f), 0f);
    }

    @Test
    public void storedGoalOutsideFourToTwelveHoursBecomesNine() {
        sleep.edit().putFloat("Sleep14", 13f).apply();
        View root = FragmentHostActivity.host(new SleepSettingsFragment()).getView();
        assertEquals(9f, sleep.getFloat("Sleep14", 0f), 0f);
        assertEquals(9f, ((SeekBar) root.findViewById(R.id.goal_sleep_time)).getValue(), 0f);
    }
}
