/*
 * Starts CountDownTimerService with a duration and a Messenger. It collects every remaining time
 * the service reports and checks that the countdown starts at or below the given time and ends at
 * zero.
 */
package com.android.droidinfinity.commonutilities.service;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerServiceTest {

    @Test
    public void countsDownFromTheGivenMillisAndReportsZeroAtTheEnd() {
        final List<Long> reported = new ArrayList<>();
        // Runs on the main looper, so reports arrive only while the test idles that looper.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reported.add((Long) msg.obj);
            }
        });
        // The duration in milliseconds and the reply channel both go to the service as intent
        // extras.
        Intent intent = new Intent().putExtra("millis", 100L).putExtra("messenger", messenger);
        Robolectric.buildService(CountDownTimerService.class, intent).create().startCommand(0, 1);
        // Runs 200 ms of posted work, twice the 100 ms countdown, so the final report of zero has
        // arrived.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // More than two reports means there were ticks between the start and the end.
        assertTrue(reported.size() > 2);
        assertTrue(reported.get(0) <= 100L);
        assertEquals(0L, (long) reported.get(reported.size() - 1));
    }
}
