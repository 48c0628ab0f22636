/*
 * Looks up the next sleep reminder through ReminderDao and replaces the app's single reminder
 * alarm with a wake-up alarm that broadcasts to ReminderActionReceiver. scheduleReminder is the
 * only public entry point. It always cancels the current alarm first. If a reminder exists, it
 * builds a broadcast PendingIntent carrying the hour and minute, turns them into a timestamp, and
 * registers it with AlarmManager using the most exact method the API level offers. Creating and
 * cancelling share request code 5001 and the same target component, so they address the same
 * alarm.
 */
package com.solvizo.healthmate.receiver.a;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.model2.SleepSchedule;
import com.solvizo.healthmate.receiver.ReminderActionReceiver;

import java.util.Calendar;

public class ReminderAlarmScheduler {

    /**
     * Keeps today's date and only replaces hour and minute, so seconds and milliseconds come from
     * the current clock; at 21:14:37 a reminder of 22:30 gives 22:30:37 today, and a time already
     * passed today gives a timestamp in the past.
     */
    private static long getAlarmTimeMillis(SleepSchedule reminder) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, reminder.getHour());
        calendar.set(Calendar.MINUTE, reminder.getMinute());
        return calendar.getTimeInMillis();
    }

    private static PendingIntent createAlarmIntent(Context context, SleepSchedule reminder) {
        Intent alarmIntent = new Intent(context, ReminderActionReceiver.class);
        alarmIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        alarmIntent.putExtra("alarm_hour", reminder.getHour());
        alarmIntent.putExtra("alarm_minute", reminder.getMinute());
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with code 5001 and swaps in the new
        // hour and minute extras instead of creating a second alarm target.
        return PendingIntent.getBroadcast(context, 5001, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static SleepSchedule loadReminderSettings() {
        return ReminderDao.getNextReminderNow();
    }

    private static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, ReminderActionReceiver.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // PendingIntent matching ignores extras, so this bare intent with the same component,
        // flags and request code 5001 finds the PendingIntent made in createAlarmIntent, which
        // lets cancel remove that alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 5001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    private static void scheduleAlarm(Context context, long alarmTimeMillis, PendingIntent pendingIntent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Use backward-compatible exact alarm scheduling depending on API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For API 23 and above
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimeMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // For API 19-22 (Kitkat to Lollipop)
            am.setExact(AlarmManager.RTC_WAKEUP, alarmTimeMillis, pendingIntent);
        } else {
            // For older versions, keep the standard set method (not exact)
            am.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, pendingIntent);
        }
    }

    /**
     * Calling this again, for example after the reminder settings change, leaves only one alarm
     * pending, because every path runs cancelAlarm before anything is scheduled.
     */
    public static void scheduleReminder(Context context) {
        SleepSchedule reminder = loadReminderSettings();

        // With no reminder, any earlier alarm is cancelled before returning.
        if (reminder == null) {
            cancelAlarm(context);
            return; // No reminder settings found
        }

        // Cancel previous alarm
        cancelAlarm(context);

        // Schedule a new alarm
        PendingIntent pendingIntent = createAlarmIntent(context, reminder);
        long alarmTime = getAlarmTimeMillis(reminder);
        scheduleAlarm(context, alarmTime, pendingIntent);
    }
}
