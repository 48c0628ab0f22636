/*
 * Relaunches the app at SplashScreenActivity for any broadcast it receives; FLAG_ACTIVITY_NEW_TASK
 * is required because a receiver's context is not an activity, and CLEAR_TOP removes activities
 * above an existing splash instance.
 */
package com.solvizo.healthmate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvizo.healthmate.splash.SplashScreenActivity;

public class GlobalExceptionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, SplashScreenActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
