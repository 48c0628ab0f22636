/*
 * Turns camera preview frames into heart-rate readings. onPreviewFrame lets one frame through at a
 * time, FrameBrightness averages its red channel, and processSample filters that series,
 * differentiates it and treats each falling-to-rising turn of the derivative as a possible beat.
 * Progress goes to a BeatListener. setFrameSize and setListener must run before frames arrive,
 * because processSample calls the listener without a null check. The static state and beepEnabled
 * fields are shared by every instance.
 */
package com.solvizo.healthmate.health.heart_rate.monitor;

import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;

import com.solvizo.healthmate.R;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import app.base.App;
import app.prefs.AppPreferences;

public class HeartRateMonitor implements Camera.PreviewCallback {

    /**
     * The constructor resets this to 0. processSample sets it to 0 on a dark frame, to 1 while
     * beatCount is 0 to 2, to 2 from beatCount 3, and to 3 or 4 when beatCount reaches 15.
     */
    public static int state;
    public static boolean beepEnabled;

    private int prevPolarity;
    private int peakPolarity;
    private int frameWidth;
    private int frameHeight;

    private float smoothedSignal = 0;
    private float filteredSignal = 0;
    private float derivative;

    private float amplitudeLimit = 20; // Derivatives beyond this amplitude are not treated as a pulse
    private int minPeriod = 10; // Minimum milliseconds between two processed samples
    private float troughThreshold = 0.1f;
    private float currentBpm = 0;

    private float instantBpm = 0; // Median of the last five beat rates
    /**
     * The window starts as zeros, so the median lags: accepted beats at a steady rate x give
     * medians 0, 0, x for beatCount 0, 1, 2.
     */
    private float[] rawWindow = new float[5];
    private float[] sortedWindow = new float[5];

    private float troughLevel = 0;
    private long lastTroughTime = 0;
    /**
     * -1 means no beat has been accepted yet; the first accepted beat makes it 0, and the end of a
     * run sets it back to -1.
     */
    private int beatCount = -1;
    private float peakLevel = 0;
    private long lastBeatTime = 0;

    private long lastSampleTime = 0;
    private float highPassAlpha;
    private float lowPassAlpha;

    private HeartRateMonitor.BeatListener listener;
    /**
     * Guards onPreviewFrame so that a frame arriving while another is being processed is dropped
     * rather than queued.
     */
    private final AtomicBoolean processing = new AtomicBoolean(false);
    private SoundPool beepPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
    private int beepSoundId = beepPool.load(App.getInstance(), R.raw.heart_beat, 1);

    private long beatInterval = 0;
    private long frameTime = 0;


    private float[] derivativeHistory = new float[5];

    public HeartRateMonitor() {
        state = 0;
        // Read once per instance; a missing preference counts as enabled.
        beepEnabled = AppPreferences.getBoolean("enable_beep_sound", true);
    }

    /**
     * Keeps the last five beat rates in arrival order and returns the middle value of a sorted
     * copy, so a single outlier rate cannot move the result.
     */
    private float medianFilter(float newValue) {
        rawWindow[0] = rawWindow[1];
        rawWindow[1] = rawWindow[2];
        rawWindow[2] = rawWindow[3];
        rawWindow[3] = rawWindow[4];
        rawWindow[4] = newValue;
        System.arraycopy(rawWindow, 0, sortedWindow, 0, 5);
        Arrays.sort(sortedWindow);
        return sortedWindow[2];
    }

    private int processSample(float brightness) {
        // Also keeps the rate below from dividing by zero. On the first call lastSampleTime is 0,
        // so the interval is huge, the exponent tends to minus infinity, both alphas become 1, and
        // the filters start at the first brightness.
        if (frameTime - lastSampleTime < minPeriod) {
            return 1;
        }

        double lowPassRate = 1000.0f / (frameTime - lastSampleTime); // Samples per second
        // alpha = 1 - exp(-2πf/rate); with 30 ms between samples the rate is 33.3, giving about
        // 0.09 here and about 0.53 for the 4 Hz step below.
        lowPassAlpha = 1.0f - (float) Math.exp(-2.0 * Math.PI * 0.5 / lowPassRate); // Low pass at 0.5 Hz
        smoothedSignal = lowPassAlpha * brightness + (1 - lowPassAlpha) * smoothedSignal;

        double highPassRate = 1000.0f / (frameTime - lastSampleTime); // Samples per second
        highPassAlpha = 1.0f - (float) Math.exp(-2.0 * Math.PI * 4 / highPassRate); // Smoothing at 4 Hz
        // Subtracting the 0.5 Hz baseline removes slow drift, so only the pulse-sized swings are
        // smoothed and differentiated.
        filteredSignal = highPassAlpha * (brightness - smoothedSignal) + (1 - highPassAlpha) * filteredSignal;

        // Differentiate the signal with a five-point Savitzky-Golay filter.
        derivativeHistory[0] = filteredSignal;

        // Before the shift, slots 1 to 4 hold the four previous samples, so this is 2x[n] + x[n-1]
        // - x[n-3] - 2x[n-4]. It is positive while the signal rises, and slot 2 has weight zero.
        derivative = (derivativeHistory[0] * 2 + derivativeHistory[1] - derivativeHistory[3] - 2 * derivativeHistory[4]);

        derivativeHistory[4] = derivativeHistory[3];
        derivativeHistory[3] = derivativeHistory[2];
        derivativeHistory[2] = derivativeHistory[1];
        derivativeHistory[1] = derivativeHistory[0];

        // Updated before the darkness check, so dark frames still advance the sampling clock.
        lastSampleTime = frameTime;

        // beatCount and the filter state are not reset here, so a run resumes once the finger
        // covers the camera again.
        if (brightness <= 190) {
            // Too dark: the finger does not cover the camera
            state = 0;
            listener.onStateChanged(state, beatCount);
            return 1;
        }

        if (Math.abs(derivative) < amplitudeLimit && beatCount != -1) {
            listener.onDerivativeChanged(derivative);
        }
        // A frame averaging 255 is not used for beat detection and returns 1.
        if ((int) brightness >= 30 && (int) brightness < 255) {

            // polarity 0 means rising, 1 means falling; peakLevel and troughLevel record the
            // extreme derivative of the current phase.
            if (derivative >= 0) {
                peakPolarity = 0;
                if (derivative > peakLevel) {
                    peakLevel = derivative;
                }
            } else {
                peakPolarity = 1;
                if (derivative < troughLevel) {
                    troughLevel = derivative;
                }
            }

            if (peakPolarity == 0 && prevPolarity == 1) { // The derivative turned positive again

                // Beat candidate: accept it only if the trough and the interval are plausible.
                beatInterval = frameTime - lastBeatTime;
                // The trough must lie between -0.1 and -20. The interval must be 261 to 1499 ms,
                // about 40 to 230 bpm; for example 800 ms gives 60000 / 800 = 75 bpm.
                if (troughLevel < -troughThreshold && troughLevel > -amplitudeLimit && beatInterval > 260 && beatInterval < 1500) {
                    // Requires that a falling edge was recorded after the previous candidate, so a
                    // rise without a preceding fall is not counted.
                    if (lastTroughTime > lastBeatTime) {

                        beatCount++;
                        instantBpm = medianFilter(60000.0f / (beatInterval));

                        // The fourth accepted beat adopts the median rate as the starting average
                        // and moves to state 2.
                        if (beatCount == 3) {
                            state = 2;
                            listener.onStateChanged(state, beatCount);
                            currentBpm = instantBpm;
                            listener.onBeatCountChanged(beatCount, currentBpm);
                            if (beepEnabled)
                                beepPool.play(beepSoundId, 1.0f, 1.0f, 1, 0, 1);
                        } else if (beatCount <= 3) {

                            if (beatCount <= 1) {
                                // Nothing is reported for the first beats.
                            } else {
                                listener.onBeatCountChanged(beatCount, instantBpm);
                            }
                        } else if (beatCount == 15) {
                            listener.onBeatCountChanged(beatCount, currentBpm);

                            beatCount = -1;

                            if (currentBpm < 35 || currentBpm > 160) {
                                state = 4;
                                listener.onStateChanged(state, beatCount);

                            } else {
                                if (beepEnabled)
                                    beepPool.play(beepSoundId, 1.0f, 1.0f, 1, 0, 1);
                                state = 3;
                                listener.onStateChanged(state, beatCount);
                                listener.onFinalBpm(currentBpm);
                            }

                        } else {
                            // beatCount 4 to 14 blends in each median rate; for example 70 and 80
                            // give 0.6 * 70 + 0.4 * 80 = 74.
                            state = 2;
                            listener.onStateChanged(state, beatCount);

                            // Running average of the measured rate
                            currentBpm = currentBpm * 0.6f + instantBpm * 0.4f;
                            listener.onBeatCountChanged(beatCount, currentBpm);

                            if (beepEnabled)
                                beepPool.play(beepSoundId, 1.0f, 1.0f, 1, 0, 1);
                        }
                    }
                }
                // Runs for rejected candidates too, so the next interval is always measured from
                // the latest rising turn.
                lastBeatTime = frameTime;
                troughLevel = 0;
            } else if (peakPolarity == 1 && prevPolarity == 0) { // The derivative turned negative

                // A falling edge stamps lastTroughTime, which the next rising edge checks, and
                // clears peakLevel for the next rise.
                if (beatCount >= 3) {
                    state = 2;
                    listener.onStateChanged(state, beatCount);
                }
                lastTroughTime = frameTime;
                peakLevel = 0;
                listener.onBeatTracked((float) beatCount, currentBpm);
            }

            // Runs on every processed frame, so the listener hears state 1 repeatedly during
            // warm-up.
            if (beatCount >= 0 && beatCount < 3) {
                state = 1;
                listener.onStateChanged(state, beatCount);
            }

            // Edges are detected only between consecutive in-range samples; skipped or dark frames
            // leave the previous polarity in place.
            prevPolarity = peakPolarity;

            return 0;
        } else {
            return 1;
        }
    }

    // Releases the beep sound pool
    public void release() {
        // Errors while releasing are printed, not rethrown.
        try {
            beepPool.release();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setListener(HeartRateMonitor.BeatListener newListener) {
        listener = newListener;
    }

    /**
     * minPeriod only ever grows. With currentSamplingRate 30000 equal to the maximum, 300000 /
     * 30000 = 10 ms. Below the maximum, 15000 gives 600000 / 15000 = 40 ms.
     */
    public void adjustMinPeriod(int maxSamplingRate, int currentSamplingRate) {
        if (maxSamplingRate == currentSamplingRate) {
            minPeriod = Math.max(minPeriod, (int) (300000.0f / currentSamplingRate));
        } else {
            minPeriod = Math.max(minPeriod, (int) (600000.0f / currentSamplingRate));
        }
    }


    @Override
    public void onPreviewFrame(byte[] imageData, Camera cam) {
        if (imageData != null) {
            // The frame is cloned and then measured. The timestamp is taken after the brightness
            // computation, just before the sample is filtered.
            if (processing.compareAndSet(false, true)) {
                byte[] data = imageData.clone();
                float frameAverage = FrameBrightness.averageBrightness(data, frameHeight, frameWidth);
                frameTime = System.currentTimeMillis();
                processSample(frameAverage);
                processing.set(false);
            }
        }
    }


    /**
     * Receives the outputs of processSample; beat counts arrive as floats, and onStateChanged gets
     * -1 when a run has just finished.
     */
    public interface BeatListener {
        void onStateChanged(int state, float beat);

        void onBeatTracked(float result, float bpm);

        void onDerivativeChanged(float derivative);

        void onBeatCountChanged(float result, float bpm);

        void onFinalBpm(float result);
    }
}
