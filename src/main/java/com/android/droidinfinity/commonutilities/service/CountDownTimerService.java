/*
 * Runs one countdown in a started service and sends the remaining milliseconds to a client
 * Messenger taken from the start intent. Each start command replaces the Messenger. If a countdown
 * is already running, it restarts from the remaining time instead of the new millis extra.
 */
package com.android.droidinfinity.commonutilities.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class CountDownTimerService extends Service {
    CountDownTimer timer;
    long remainingMillis;
    Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart with nothing to resume, so the service stops.
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        messenger = intent.getParcelableExtra("messenger");
        // Only a fresh start reads millis, which defaults to 0 when absent; a running timer is
        // cancelled and resumed from remainingMillis.
        if (timer != null) {
            timer.cancel();
        } else {
            remainingMillis = intent.getLongExtra("millis", 0);
        }
        timer = new CountDownTimer(remainingMillis, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                sendRemaining(remainingMillis);
            }

            @Override
            public void onFinish() {
                sendRemaining(0);
                // Clearing timer makes the next start read a new millis value.
                timer = null;
            }
        }.start();
        return Service.START_STICKY;
    }

    private void sendRemaining(long millis) {
        Message message = Message.obtain();
        message.obj = millis;
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
