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

    /** A 320x240 YUV420sp frame of one luma level (grey chroma): its red level is about 1.16 * (luma - 16). */
    public static byte[] frame(int luma) {
        byte[] data = new byte[320 * 240 * 3 / 2];
        Arrays.fill(data, 0, 320 * 240, (byte) luma);
        Arrays.fill(data, 320 * 240, data.length, (byte) 128);
        return data;
    }

    /** Feeds a fingertip pulse at the given rate, a frame each 50 ms of the clock (UI work may add to it). */
    public static void feedPulse(Consumer<byte[]> camera, float bpm, int seconds) {
        for (int i = 0; i < seconds * 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            double phase = 2 * Math.PI * bpm / 60000.0 * SystemClock.uptimeMillis();
            camera.accept(frame((int) Math.round(200 + 3 * Math.sin(phase))));
        }
    }

    static class Recorder implements HeartRateMonitor.BeatListener {
        /** The last state until the measurement ends (3 or 4), then that one. */
        int lastState = -1;
        float finalBpm;

        public void onStateChanged(int state, float beat) { if (lastState < 3) lastState = state; }
        public void onBeatTracked(float result, float bpm) { }
        public void onDerivativeChanged(float derivative) { }
        public void onBeatCountChanged(float result, float bpm) { }
        public void onFinalBpm(float result) { finalBpm = result; }
    }

    private Recorder measure(float bpm, int luma) {
        HeartRateMonitor monitor = new HeartRateMonitor();
        Recorder recorder = new Recorder();
        monitor.setListener(recorder);
        monitor.setFrameSize(240, 320);
        monitor.adjustMinPeriod(15000, 15000);
        if (luma > 0) {
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper(66, TimeUnit.MILLISECONDS);
                monitor.onPreviewFrame(frame(luma), null);
            }
        } else {
            feedPulse(data -> monitor.onPreviewFrame(data, null), bpm, 20);
        }
        return recorder;
    }

    @Test
    public void aSteadyPulseEndsWithItsRate() {
        Recorder recorder = measure(75, 0);
        assertEquals(3, recorder.lastState);
        assertEquals(75, recorder.finalBpm, 1);
    }

    @Test
    public void aRateAbove160IsRejected() {
        Recorder recorder = measure(180, 0);
        assertEquals(4, recorder.lastState);
        assertEquals(0, recorder.finalBpm, 0);
    }

    @Test
    public void aDarkFrameMeansNoFinger() {
        // luma 150 gives a red level of about 156, at or below the 190 the code needs
        assertEquals(0, measure(0, 150).lastState);
    }
}
