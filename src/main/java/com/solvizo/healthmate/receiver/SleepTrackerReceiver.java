/*
 * Handles the 20:00 sleep alarm by restarting SleepTrackerService, but only when a profile exists
 * and isFirstLaunch is true. It clears the sleeping flag and applies a 60 000 ms throttle first,
 * then stops and starts the service, using startForegroundService on API 26 and later where a
 * background start requires it.
 */
package com.solvizo.healthmate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.core.ui.ActionThrottle;

import com.solvizo.healthmate.dao2.ProfileDao;
import com.solvizo.healthmate.service.SleepTrackerService;
import com.solvizo.healthmate.service.sleep.SleepPreferences;

public class SleepTrackerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ProfileDao.getProfile() == null) return;
        SleepPreferences sleepPreferences = new SleepPreferences(context);
        if(!sleepPreferences.isFirstLaunch()) return;
        sleepPreferences.setSleeping(false);
        ActionThrottle.get(context).throttle(60000);

        // Restart the tracker service so it picks up a fresh state
        Intent intent1 = new Intent(context, SleepTrackerService.class);
        context.stopService(intent1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent1);
        else
            context.startService(intent1);
    }
}
