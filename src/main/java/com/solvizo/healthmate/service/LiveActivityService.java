/*
 * Runs a foreground service whose ongoing notification shows the text passed in the "intent_type"
 * extra and opens RecordLiveActivityActivity when tapped. Clients in the same process can bind and
 * reach the service object through LocalBinder.
 */
package com.solvizo.healthmate.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.core.common.base.notification.NotificationBuilder;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.activity.RecordLiveActivityActivity;

public class LiveActivityService extends Service {
    private final IBinder binder = new LocalBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, skips building the notification and calling
        // startForeground.
        if (intent!=null) {
            String content = intent.getStringExtra("intent_type");
            Intent notificationIntent = new Intent(this, RecordLiveActivityActivity.class);
            NotificationCompat.Builder builder = NotificationBuilder.build(this, notificationIntent, R.drawable.ic_activity, R.drawable.ic_activity, -2, "ongoing", getString(R.string.title_health_mate), content, null);
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            // The drawable resource id doubles as the notification id, so each start command
            // replaces the same notification rather than adding another.
            startForeground(R.drawable.ic_activity, builder.build());
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * getService returns the running instance directly, so it works only for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public LiveActivityService getService() {
            return LiveActivityService.this;
        }
    }

}
