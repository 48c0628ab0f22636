package com.solvizo.healthmate.health.heart_rate.monitor;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

// The monitor times frames with System.currentTimeMillis(): instrumented, that reads the test clock.
@Config(instrumentedPackages = "com.solvizo.healthmate.health.heart_rate")
@RunWith(RobolectricTestRunner.class)
public class HeartRateMonitorTest {

    /**
     * Holds a fingertip to the camera: 320x240 YUV420sp frames each 50 ms of the clock, luma
     * swinging by 3 around the base at the rate (red is about 1.16 * (luma - 16)).
     */
    public static void feedPulse(Consumer<byte[]> camera, float bpm, int base) {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            byte[] frame = new byte[320 * 240 * 3 / 2];
            Arrays.fill(frame, 320 * 240, frame.length, (byte) 128);
            Arrays.fill(frame, 0, 320 * 240, (byte) Math.round(base + 3 * Math.sin(2 * Math.PI * bpm / 60000.0 * SystemClock.uptimeMillis())));
            camera.accept(frame);
        }
    }

    private int state = -1;
    private float finalBpm;

    private void measure(float bpm, int base) {
        HeartRateMonitor monitor = new HeartRateMonitor();
        monitor.setListener(new HeartRateMonitor.BeatListener() {
            public void onStateChanged(int newState, float beat) { if (state < 3) state = newState; } // keeps the end
            public void onBeatTracked(float result, float bpm) { }
            public void onDerivativeChanged(float derivative) { }
            public void onBeatCountChanged(float result, float bpm) { }
            public void onFinalBpm(float result) { finalBpm = result; }
        });
        monitor.setFrameSize(240, 320);
        monitor.adjustMinPeriod(15000, 15000);
        feedPulse(data -> monitor.onPreviewFrame(data, null), bpm, base);
    }

    @Test
    public void aRateAbove160IsRejected() {
        measure(180, 200);
        assertEquals(4, state);
        assertEquals(0, finalBpm, 0);
    }

    @Test
    public void aDarkFrameMeansNoFinger() {
        measure(75, 150); // red about 156, not above 190
        assertEquals(0, state);
    }
}
