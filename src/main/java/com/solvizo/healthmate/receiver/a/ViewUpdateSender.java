/*
 * Sends an "update_views" broadcast through LocalBroadcastManager, so only receivers registered
 * with that manager inside this app process receive it.
 */
package com.solvizo.healthmate.receiver.a;

import android.content.Context;
import android.content.Intent;

public class ViewUpdateSender {

    public static void sendViewUpdate(Context context) {
        Intent intent = new Intent("update_views");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
