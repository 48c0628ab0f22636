/*
 * Keeps the app's alarms armed: each broadcast it receives re-arms the midnight date-change alarm,
 * the 20:00 sleep-tracker alarm, the auto-sync alarm and the reminder alarms through
 * ReminderAlarmScheduler. The date-change alarm broadcasts the DATE_CHANGED action this receiver
 * checks for, on which it also resets reminder actions. A package-replaced broadcast additionally
 * sends an Application_Updated event with the installed version name.
 */
package com.solvizo.healthmate.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import app.base.App;
import app.prefs.AppPreferences;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.receiver.a.ReminderAlarmScheduler;
import com.solvizo.healthmate.service.sleep.SleepPreferences;

import java.util.Calendar;

public class ReminderRegisterReceiver extends BroadcastReceiver {

    /**
     * Clears the sleep flag on every call but arms the alarm only when isFirstLaunch is true; the
     * trigger is 20:00 today, and if that time has already passed AlarmManager delivers the alarm
     * right away.
     */
    public static void scheduleSleepReminder(Context context, AlarmManager alarmManager) {
        SharedPreferences preferences = context.getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);
        SleepPreferences sleepPreferences = new SleepPreferences(preferences);
        sleepPreferences.setSleepFlag(false);
        if(!sleepPreferences.isFirstLaunch()) return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(context, SleepTrackerReceiver.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context,
                R.string.title_sleep,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The cancel uses the same request code and intent, so an alarm set by an earlier call is
        // dropped before the new one is set.
        alarmManager.cancel(pendingIntent1);
        // Exact, idle-allowed alarms from API 23, exact alarms from API 19, and the plain set call
        // below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent1);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent1);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent1);
    }

    /**
     * Returns when app_value_4 is false, the switch FirebaseSyncReceiver also checks. The first
     * trigger is the app_value_7 time (now if unset) plus 1 or 7 days, repeating every 86 400 000
     * or 604 800 000 ms, the latter still within int range; a stored time far enough back yields a
     * first trigger already passed, which fires at once.
     */
    private static void scheduleAutoSync(Context context, AlarmManager alarmManager) {
        boolean enable = AppPreferences.getBoolean("app_value_4", true);
        if(!enable) return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(AppPreferences.getLong("app_value_7", System.currentTimeMillis()));
        long interval;
        long interval1;
        // 0 = daily sync, anything else = weekly sync
        if(AppPreferences.getInt("app_value_5", 1) == 0){
            interval = 24*60*60*1000;
            interval1 = 1;
        }else{
            interval = 7*24*60*60*1000;
            interval1 = 7;
        }
        calendar.add(Calendar.DAY_OF_YEAR, (int) interval1);
        // The fixed request code with FLAG_UPDATE_CURRENT makes each call replace the existing
        // sync alarm instead of adding another.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context,
                R.string.label_enable_auto_sync,
                new Intent(context, FirebaseSyncReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                interval,
                pendingIntent1);
    }

    /**
     * Targets the next local midnight: at 15:30 the fields reset to 00:00 of that day and one day
     * is added.
     */
    public static void scheduleDateChange(Context context, AlarmManager alarmManager) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);

        Intent intent = new Intent();
        intent.setAction("com.solvizo.healthmate.DATE_CHANGED");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context,
                R.string.title_exit,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent1);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent1);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent1);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        scheduleDateChange(context, alarmManager);

        // The null check lets intents without an action, such as the sleep or sync paths never
        // reach here, pass through to the rescheduling below.
        if(intent.getAction() != null && intent.getAction().equals("com.solvizo.healthmate.DATE_CHANGED")){
            ReminderDao.resetActions();
        }

        if(intent.getAction() != null && intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")){
            try {
                // Any failure reading the package info only skips the analytics event.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                App.sendEvent("Application_Updated", "Application", packageInfo.versionName);
            } catch (Exception ignored) {

            }
        }

        scheduleSleepReminder(context, alarmManager);
        scheduleAutoSync(context, alarmManager);
        ReminderAlarmScheduler.scheduleReminder(context);
    }
}
