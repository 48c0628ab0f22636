/*
 * Checks the alarms that the boot receiver arms. The only meal reminder is already marked done, so
 * it gets no alarm. The day-change alarm is set for local midnight as an implicit broadcast.
 * Delivering that broadcast resets the reminder's done mark to -1.
 */
package com.solvizo.healthmate.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ReminderRegisterReceiverTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void midnightAlarmReachesTheReceiverAndResetsTheDoneFlags() {
        Application app = RuntimeEnvironment.getApplication();
        ReminderActionReceiverTest.reminder(2, 0, 23, 59);
        // Interval 1 marks the reminder done for today before the boot broadcast arrives.
        ReminderDao.updateAction(ReminderDao.getByType(2).get(0).getId(), 1);
        new ReminderRegisterReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Keys each scheduled alarm by its short target class plus action, or by "implicit" when
        // the intent names no component.
        Map<String, ShadowAlarmManager.ScheduledAlarm> armed = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // An explicit reminder alarm has no action, so its key ends in "null", as the lookup
            // below expects.
            armed.put(i.getComponent() == null ? "implicit" : i.getComponent().getShortClassName() + i.getAction(), a);
        }
        // The only reminder is already done today, so none is armed.
        assertFalse(armed.containsKey(".receiver.ReminderActionReceivernull"));
        // The day change goes out as the implicit DATE_CHANGED broadcast, which the host delivers.
        ShadowAlarmManager.ScheduledAlarm midnight = armed.get("implicit");
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(midnight.getTriggerAtMs());
        // Hour plus minute is 0 only when both are 0, so the trigger falls exactly at midnight.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE));

        // Sends the saved intent the way the host would at midnight, then runs the looper so the
        // registered receiver handles it.
        app.sendBroadcast(shadowOf(midnight.operation).getSavedIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(-1, ReminderDao.getByType(2).get(0).getInterval());
    }
}
