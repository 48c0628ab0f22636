/*
 * Decides from step events whether the user is asleep. It keeps its counters and timestamps in
 * SleepPreferences, so only the listener list lives in the object. Each onStep compares the stored
 * check count and the time since the stored sleep start with thresholds derived from
 * SleepTrackerService.sensitivity. It then counts the step, restarts the sleep window or calls the
 * listeners on the calling thread.
 */
package com.solvizo.healthmate.service.sleep;

import android.content.Context;
import android.os.Build;

import com.solvizo.healthmate.service.SleepTrackerService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SleepMonitor implements SleepTrackerService.StepListener {

    private SleepPreferences preferences;
    private List<SleepStateListener> listeners = new ArrayList<>();

    public SleepMonitor(Context context, SleepPreferences preferences) {
        this.preferences = preferences;
    }

    public interface SleepStateListener {
        void onSleepChanged(boolean asleep);
    }

    public void addListener(SleepStateListener listener)
    {
        listeners.add(listener);
    }

    private void notifyListeners(boolean asleep)
    {
        for (SleepStateListener listener : listeners)
            listener.onSleepChanged(asleep);
    }

    @Override
    public synchronized void onStep()
    {
        // daytime: record the check and notify listeners
        if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 10 &&  Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 20)
        {
            if(preferences.isSleeping())
                return ;

            preferences.recordCheckTime();
            notifyListeners(true);
            return ;
        }

        int checkCount = preferences.getCheckCount();
        long sleepStartTime = preferences.getSleepStartTime();
        long lastActivityTime = preferences.getLastActivityTime();

        int inactiveStepsForSleep, inactiveCheckCountToRecord;

        // Older platforms use half the thresholds, with integer division: with sensitivity 40, O
        // and later need 40 checks and record the check time at 10, while older ones need 20 and
        // record at 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            inactiveStepsForSleep = SleepTrackerService.sensitivity;
            inactiveCheckCountToRecord = SleepTrackerService.sensitivity / 4;
        } else {
            inactiveStepsForSleep = SleepTrackerService.sensitivity / 2;
            inactiveCheckCountToRecord = SleepTrackerService.sensitivity / 8;
        }

        if (checkCount == inactiveCheckCountToRecord) {
            preferences.recordCheckTime();
        }

        // 1800000 ms is 30 minutes. With few checks and 30 minutes since the stored start, a step
        // after 30 minutes with no recorded activity resets the count to 0 and then raises it to
        // 1; otherwise the count only goes up by one.
        if (checkCount < inactiveStepsForSleep && System.currentTimeMillis() - sleepStartTime >= 1800000)
        {
            if (System.currentTimeMillis() - lastActivityTime >= 1800000)
            {
                preferences.markSleepStarted();
                preferences.incrementCheckCount();
            }
            else
            {
                preferences.incrementCheckCount();
            }
        }
        else if (checkCount >= inactiveStepsForSleep && System.currentTimeMillis() - sleepStartTime >= 9000000)
        {
            // This is reached with enough checks and at least 9000000 ms (150 minutes) since the
            // start. Between 21:00 and 23:59 the window restarts; at other hours listeners get
            // false.
            if(preferences.isSleeping()) {
                return;
            }
            Calendar calendar=Calendar.getInstance();
            if (calendar.get(Calendar.HOUR_OF_DAY) > 20 && calendar.get(Calendar.HOUR_OF_DAY) <= 23) {
                preferences.markSleepStarted();
                preferences.recordSleepStart();
            } else {
                notifyListeners(false);
            }
        }
        else if (System.currentTimeMillis() - sleepStartTime < 9000000)
        {
            // This runs when neither branch matched and under 150 minutes have passed, for example
            // on the first call, when the start defaults to now. The stored start is then moved to
            // now.
            preferences.markSleepStarted();
            preferences.recordSleepStart();
        }
    }

}
