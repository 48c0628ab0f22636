/*
 * Edits one existing exercise diary entry passed in the launching intent, then saves it or deletes
 * it. onCreate restores any picked hour and minute from saved state, onInit binds the views, and
 * onLoad fills them from the record. onStart calls onRefresh, which attaches the time-picker and
 * save handlers. The duration is held as hour and minute and written to the record's repeats value
 * as total minutes; calories go to sets and notes go to uri. A save reaches ActivityDao only when
 * canFitDuration accepts the new time and duration, and both save and delete finish with
 * RESULT_OK.
 */
package com.solvizo.healthmate.diary.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.NoKeyboardInputText;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.pickers.time.TimePickerDialogFragment;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.model2.ExerciseRecord;

import java.util.Locale;

public class UpdateUserActivityActivity extends BaseActivity {

    // Widget GUI Parameters
    InputText activityName, caloriesBurned, notes;
    DateTimeLayout dateTime;
    NoKeyboardInputText timePerformed;
    View timePerformedView;
    FloatingActionButton addUpdateButton;

    /**
     * Picked duration parts. onSaveInstanceState stores them under ss.key.hour and ss.key.minute
     * so that recreating the screen keeps a picked time instead of reloading the record's time.
     */
    int hour = 0, minute = 0;
    /**
     * Record taken from the intent. It is changed in place and handed back to ActivityDao, so its
     * index must identify the stored row for both update and delete.
     */
    ExerciseRecord activityItem;

    // Widget Data Parameters
    float totalMinutes = 0;
    /**
     * True only when saved state held an hour. It tells onLoad not to overwrite the restored hour
     * and minute with the record's values.
     */
    boolean timeRestored = false;

    @Override
    public void onInit() {
        super.onInit();
        activityName = (InputText) findViewById(R.id.activity_name);
        timePerformed = (NoKeyboardInputText) findViewById(R.id.time_performed);
        timePerformedView = findViewById(R.id.time_performed_view);
        caloriesBurned = (InputText) findViewById(R.id.calories_burned);
        dateTime = (DateTimeLayout) findViewById(R.id.date_time);
        notes = (InputText) findViewById(R.id.notes);
        addUpdateButton = (FloatingActionButton) findViewById(R.id.add_update_activity);
        dateTime.setPickerLauncher(this);
        caloriesBurned.setLabel(getString(R.string.label_calories_burned) + " (" + getString(R.string.label_calorie_unit) + ")");
    }

    /**
     * Requires an ExerciseRecord under "intent_item". The record's fields fill hour and minute
     * unless they were restored in onCreate.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        activityItem = getIntent().getParcelableExtra("intent_item");
        if (!timeRestored) {
            // repeats holds the duration in total minutes. For example, 135 gives hour 2 and
            // minute 15.
            this.hour = activityItem.getRepeats() / 60;
            this.minute = activityItem.getRepeats() % 60;
        }
        // Recomputed from whichever source supplied hour and minute, restored or from the record.
        this.totalMinutes = hour * 60 + minute;
        activityName.setText(activityItem.getTitle());
        dateTime.setCalendar(activityItem.getCreatedAt());
        // Each part is zero-padded to two digits. For example, hour 2 and minute 5 show as "02 :
        // 05".
        timePerformed.setText(String.format(Locale.getDefault(), "%02d", hour) + " : " + String.format(Locale.getDefault(), "%02d", minute));
        TextInputUtils.setFormattedFloat((TextView) caloriesBurned, activityItem.getSets());
        notes.setText(activityItem.getUri());
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation, even when nothing was edited.
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUserActivityActivity.super.onBackPressed();
            }
        });
    }

    /**
     * onInit must run before onLoad, because onLoad writes into the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, UpdateUserActivityActivity.this);
        setContentView(R.layout.layout_add_update_user_activity);
        setupToolbar(R.id.app_toolbar, R.string.title_add_activity, true);
        getActivity().trackScreen("Update Created Activity");
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.hour")) {
            hour = savedInstanceState.getInt("ss.key.hour");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.minute")) {
            minute = savedInstanceState.getInt("ss.key.minute");
        }
        // Only the hour key decides whether the restored pair is kept.
        timeRestored = savedInstanceState != null && savedInstanceState.containsKey("ss.key.hour");
        // onInit must run before onLoad because onLoad writes into the views that onInit looks up.
        onInit();
        onLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            dialog = DialogBuilder.showDeleteConfirm(UpdateUserActivityActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by the record's index, then reports RESULT_OK so the caller can
                    // reload its list.
                    ActivityDao.deleteById(activityItem.getIndex());
                    App.sendEvent("Delete_Item", "Activity", "Created");
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        // Other items, such as the toolbar's up arrow, go on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("ss.key.hour", this.hour);
        outState.putInt("ss.key.minute", this.minute);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Handlers are attached again on every start. setOnClickListener holds a single listener,
        // so each call replaces the old one rather than adding to it.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        timePerformedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialogFragment.Builder builder = new TimePickerDialogFragment.Builder(getActivity());
                // The picker opens at the current duration, which is either the restored pick or
                // the record's value.
                builder.setTime(hour, minute);
                TimePickerDialogFragment dtpDialogFragment = builder.build();
                dtpDialogFragment.setOnTimeSetListener(new TimePickerDialogFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialogFragment timePickerDialogFragment, int hour, int minute) {
                        // hour and minute are stored before the zero check. A 0:00 pick therefore
                        // leaves the old text visible while both fields are zero, and the next
                        // save fails the duration check.
                        UpdateUserActivityActivity.this.hour = hour;
                        UpdateUserActivityActivity.this.minute = minute;
                        totalMinutes = UpdateUserActivityActivity.this.hour * 60 + minute;
                        if (!(totalMinutes > 0)) {
                            return;
                        }
                        timePerformed.setText(String.format(Locale.getDefault(), "%02d", UpdateUserActivityActivity.this.hour) + " : " + String.format(Locale.getDefault(), "%02d", UpdateUserActivityActivity.this.minute));
                    }
                });
                dtpDialogFragment.show(getSupportFragmentManager(), "DATE_TIME_PICKER");
            }
        });

        addUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: name, time text, calories text, duration above zero,
                // integer calories above zero, then the date. The first failure stops the save.
                if (!FormValidator.checkRequiredFields(getActivity(), new TextView[]{activityName})) {
                    return;
                }
                if (TextInputUtils.isBlank(TextInputUtils.getText(timePerformed))) {
                    timePerformed.setError(getString(R.string.error_enter_the_field));
                    return;
                }
                if (!FormValidator.checkRequiredFields(getActivity(), new TextView[]{caloriesBurned})) {
                    return;
                }
                // Recomputed here because the picker may have changed hour and minute after
                // onLoad.
                totalMinutes = hour * 60 + minute;
                if (!(totalMinutes > 0)) {
                    timePerformed.setError(getString(R.string.error_enter_valid_value));
                    return;
                }
                // Calories are read as an integer, so a value such as 0.5 does not count as above
                // zero.
                if (!(TextInputUtils.getIntValue(caloriesBurned) > 0)) {
                    caloriesBurned.setError(getString(R.string.error_enter_valid_value));
                    return;
                }
                if (!dateTime.isValid()) {
                    return;
                }
                activityItem.setTitle(TextInputUtils.getText(activityName));
                // hour*60+minute is a whole number, so casting it back to int keeps the exact
                // minutes.
                activityItem.setRepeats((int) totalMinutes);
                activityItem.setSets(TextInputUtils.getIntValue(caloriesBurned));
                activityItem.setCreatedAt(dateTime.getCalendar().getTimeInMillis());
                activityItem.setUri(TextInputUtils.getText(notes));
                // canFitDuration is given the new start time, the minutes and the record's own
                // index. If it refuses, only a message is shown; the activity stays open with the
                // in-memory record already changed but not stored.
                if(ActivityDao.canFitDuration(activityItem.getCreatedAt(), activityItem.getRepeats(), activityItem.getIndex())) {
                    ActivityDao.updateActivity(activityItem);
                    App.sendEvent("Update_Item", "Created_Activity", "");
                    setResult(RESULT_OK);
                    finish();
                }
                else {
                    dialog = DialogBuilder.showMessage(getActivity(), getString(R.string.error_no_more_records_for_day));
                }
            }
        });
    }
}
