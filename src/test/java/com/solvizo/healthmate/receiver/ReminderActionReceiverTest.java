/*
 * Exercises the reminder alarm receiver with reminders stored in the local database. The static
 * helpers insert reminders and a minimal profile, and other tests reuse them. One test fires a
 * water reminder at its time. It checks the notification, the done mark, the next armed alarm, and
 * that firing again posts nothing. The other test checks that a lunch reminder notifies and opens
 * the diary, while a weight reminder set for the same minute posts nothing.
 */
package com.solvizo.healthmate.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ReminderActionReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Stores one reminder row. As these tests use them, type 1 is weight, 2 is meal (item 1 is
     * lunch) and 3 is water.
     */
    static void reminder(int type, int item, int hour, int minute) {
        SleepSchedule r = new SleepSchedule();
        r.setType(type);
        r.setItemIndex(item);
        r.setHour(hour);
        r.setMinute(minute);
        ReminderDao.insert(r);
    }

    /**
     * Inserts a weight entry dated one minute ago and a user row, the profile data these tests set
     * up before firing.
     */
    static void profile() {
        MealEntry2 w = new MealEntry2();
        w.setWeight(70f);
        w.setGoalItem("{}");
        w.setWeightDateTime(System.currentTimeMillis() - 60000);
        WeightTrackerDao.insert(w);
        ExerciseStats user = new ExerciseStats();
        user.setName("Ann");
        user.setHeight(165f);
        user.setWeight(70f);
        UserDetailsDao.insert(user);
    }

    /**
     * Calls the receiver directly with the alarm's hour and minute extras, the same extras the
     * receiver puts on the next alarm it arms.
     */
    private void fire(int hour, int minute) {
        new ReminderActionReceiver().onReceive(app, new Intent().putExtra("alarm_hour", hour).putExtra("alarm_minute", minute));
    }

    @Test
    public void dueWaterReminderIsNotifiedOnceMarkedAndTheNextAlarmArmed() {
        profile();
        // Two water reminders: one due at 00:00 and one at 23:59 that stays pending, so the next
        // alarm has a later target.
        reminder(3, 0, 0, 0);
        reminder(3, 1, 23, 59);
        fire(0, 0);
        Notification n = shadowOf(nm).getNotification(R.drawable.ic_water);
        assertEquals(app.getString(R.string.label_water_intake), shadowOf(n).getContentTitle().toString());
        // Interval 1 marks the reminder done for today; the midnight reset in the register
        // receiver test sets it back to -1.
        assertEquals(1, ReminderDao.getByTypeAndItem(3, 0).get(0).getInterval());
        Intent armed = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ReminderActionReceiver.class.getName(), armed.getComponent().getClassName());
        // The next armed alarm carries the later reminder's hour, 23, back to this same receiver.
        assertEquals(23, armed.getIntExtra("alarm_hour", -1));
        // Marked as done: the same alarm again posts nothing.
        nm.cancelAll();
        fire(0, 0);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void mealReminderOpensTheDiaryAndWeightReminderIsNeverNotified() {
        profile();
        // Lunch (meal item 1) and a weight reminder share 12:30, so a single fire covers both.
        reminder(2, 1, 12, 30);
        reminder(1, 0, 12, 30);
        fire(12, 30);
        // Exactly one notification means the weight reminder posted none.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(R.drawable.ic_lunch);
        assertEquals(app.getString(R.string.label_lunch), shadowOf(n).getContentTitle().toString());
        // The tap intent picks the diary tab through the selected_menu_id extra.
        assertEquals(R.id.navigation_diary, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("selected_menu_id", 0));
    }
}
