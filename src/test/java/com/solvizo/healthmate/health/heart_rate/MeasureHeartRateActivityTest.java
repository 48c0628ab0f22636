/*
 * Checks the camera measuring screen end to end. The measure helper fires the preview surface
 * callbacks and taps to start. It then feeds frames of a 75 bpm pulse through the camera shadow
 * and advances the main looper. The shown result and the saved row must lie within 3 bpm of 75.
 * Without Pro, the graph card shows its placeholder, and saving returns RESULT_OK and closes the
 * screen.
 */
package com.solvizo.healthmate.health.heart_rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.heart_rate.monitor.HeartRateMonitorTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * instrumentedPackages has Robolectric instrument this package's own classes as well.
 */
@Config(instrumentedPackages = "com.solvizo.healthmate.health.heart_rate")
@RunWith(RobolectricTestRunner.class)
public class MeasureHeartRateActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /** Opens the camera as the preview surface appears, taps to start, and holds a 75 bpm fingertip to it. */
    public static MeasureHeartRateActivity measure(Intent intent) {
        MeasureHeartRateActivity activity = Robolectric.buildActivity(MeasureHeartRateActivity.class, intent).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview);
        // The fake holder does not announce a surface by itself, so surfaceCreated is called on
        // each registered callback.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // A tap on the root view starts the measurement.
        activity.findViewById(R.id.root_view).performClick();
        android.hardware.Camera camera = activity.camera;
        // The camera field is read after the tap, and the 75 bpm frames go in through the shadow's
        // preview callback.
        HeartRateMonitorTest.feedPulse(data -> shadowOf(camera).invokePreviewCallback(data), 75, 200);
        // Advances the main looper two seconds so that the work posted during the frames runs
        // before the result is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void measuresThePulseFromCameraFramesAndSavesIt() {
        MeasureHeartRateActivity activity = measure(new Intent());
        // The shown result may differ from 75 by up to 3 bpm.
        assertEquals(75, Integer.parseInt(((TextView) activity.findViewById(R.id.result_heart_rate)).getText().toString()), 3);
        // without Pro the graph card shows the placeholder and no expander
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pro_graph).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.expand_collapse).getVisibility());

        activity.findViewById(R.id.add_heart_rate).performClick();
        // The saved row holds the measured rate within the same 3 bpm.
        assertEquals(75, HeartRateDao.getAll().get(0).getHeartRate(), 3);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
