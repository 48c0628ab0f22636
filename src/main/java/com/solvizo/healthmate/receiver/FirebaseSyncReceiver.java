/*
 * Starts FirebaseBackupService when the auto-sync alarm set by ReminderRegisterReceiver fires,
 * passing intent_type 1000 and the wifi_only_sync flag read from app_value_6 (default true).
 * Nothing runs when app_value_4, the same switch that gates scheduling that alarm, is false.
 */
package com.solvizo.healthmate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.prefs.AppPreferences;
import app.core.ui.ActionThrottle;

import com.solvizo.healthmate.service.sync.FirebaseBackupService;

public class FirebaseSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean enable = AppPreferences.getBoolean("app_value_4", true);
        if(!enable) return;
        ActionThrottle.get(context).throttle(60*1000);

        Intent intent1 = new Intent(context, FirebaseBackupService.class);
        intent1.putExtra("intent_type", 1000);
        intent1.putExtra("wifi_only_sync", AppPreferences.getBoolean("app_value_6", true));
        // From API 26 a service started from the background must use startForegroundService and
        // then promote itself to the foreground promptly.
        if (Build.VERSION.SDK_INT >= 26)
            context.startForegroundService(intent1);
        else
            context.startService(intent1);
    }
}
