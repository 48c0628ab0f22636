/*
 * Whatever action or extras the broadcast carries, the receiver only asks DiaryWidget to refresh
 * itself with the received context.
 */
package com.solvizo.healthmate.receiver.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvizo.healthmate.widget.DiaryWidget;

public class ScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DiaryWidget.refreshWidget(context);
    }
}
