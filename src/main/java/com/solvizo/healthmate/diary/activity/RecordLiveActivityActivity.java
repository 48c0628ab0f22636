/*
 * Times a live activity and saves it to the activity diary. onCreate runs onInit, onLoad and
 * onRefresh in that order. onLoad takes the record either from the intent or from the static
 * recording left by an earlier open, then starts the chronometer and the foreground service.
 * onRefresh wires Done to check the day's room and insert the row. The static fields outlive the
 * screen, so a reopen resumes the same clock until stopRecording clears them on save or discard.
 */
package com.solvizo.healthmate.diary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import androidx.core.content.ContextCompat;

import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.service.LiveActivityService;

/**
 * Records an activity as it happens: the clock runs from the moment the screen opens, with
 * LiveActivityService keeping an ongoing notification that brings the screen back. Done saves
 * the elapsed minutes as an ACTIVITY row, with calories from the record's rate per 100 minutes.
 */
public class RecordLiveActivityActivity extends BaseActivity {

    // The recording in progress, so the notification (which carries no extras) finds it again.
    static ExerciseRecord recording;
    /**
     * Wall-clock start in milliseconds, shared the same way as recording; it is reset only when a
     * new record arrives in the intent.
     */
    static long recordingStart;

    /**
     * This screen's copies of the two statics, read by the Done handler.
     */
    ExerciseRecord item;
    long startTime;

    TitleView activityName;
    Chronometer timer;
    FloatingActionButton doneButton;

    @Override
    public void onInit() {
        super.onInit();
        activityName = (TitleView) findViewById(R.id.activity_name);
        timer = (Chronometer) findViewById(R.id.timer);
        doneButton = (FloatingActionButton) findViewById(R.id.add_update_activity);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        item = getIntent().getParcelableExtra("intent_item");
        // Removing the extra means a later onLoad with this same intent resumes the stored start
        // instead of resetting it.
        getIntent().removeExtra("intent_item");
        if (item != null) {
            recording = item;
            recordingStart = System.currentTimeMillis();
        }
        // Example: the screen opens at 10:00 with a record and is reopened at 10:05 with no extra;
        // item is null, so the statics are kept and startTime stays 10:00.
        item = recording;
        startTime = recordingStart;
        // There is neither a new record nor one in progress, so there is nothing to time.
        if (item == null) {
            finish();
            return;
        }
        activityName.setText(item.getTitle());
        // Chronometer counts from elapsedRealtime, so the wall-clock time already passed is
        // subtracted; five minutes in, the base is now minus 300000 and the clock shows 05:00.
        timer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startTime));
        timer.start();
        Intent service = new Intent(this, LiveActivityService.class);
        service.putExtra("intent_type", item.getTitle());
        ContextCompat.startForegroundService(this, service);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_record_live_activity);
        setupToolbar(R.id.app_toolbar, R.string.title_activity, true);
        getActivity().trackScreen("Record Live Activity");
        onInit();
        onLoad();
        onRefresh();
    }

    void stopRecording() {
        timer.stop();
        // Clearing recording makes a later open without an extra finish at once.
        stopService(new Intent(this, LiveActivityService.class));
        recording = null;
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding saves nothing; the recording is dropped only after the dialog
                // confirms.
                stopRecording();
                RecordLiveActivityActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (item == null)
            return;
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer division truncates: 89 seconds gives 1 minute, 59 seconds gives 0.
                int minutes = (int) ((System.currentTimeMillis() - startTime) / 60000);
                // Less than a minute is not worth a record; the clock keeps running.
                if (minutes <= 0) {
                    showShortSnackbarRes(R.string.error_enter_valid_value);
                    return;
                }
                // Refuses to save when the day has no room for this many minutes starting at
                // startTime.
                if (!ActivityDao.canFitDuration(startTime, minutes, -1)) {
                    dialog = DialogBuilder.showMessage(getActivity(), getString(R.string.error_no_more_records_for_day));
                    return;
                }
                // As in AddActivityActivity: repeats holds the minutes and sets the calories.
                item.setRepeats(minutes);
                // weight is the rate per 100 minutes: at 300 for 30 minutes, round(300 × 0.3)
                // gives 90.
                item.setSets(Math.round(item.getWeight() * (minutes / 100f)));
                item.setCompleted(false);
                item.setCreatedAt(startTime);
                ActivityDao.insertActivity(item);
                // The row is inserted before the service and the statics are cleared.
                stopRecording();
                App.sendEvent("Add_Item", "Activity", "Live");
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
