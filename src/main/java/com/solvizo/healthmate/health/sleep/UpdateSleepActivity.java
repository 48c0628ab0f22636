/*
 * Edits one stored sleep session held in a SessionProgress. onCreate restores any saved item, tags
 * and edited flag before onInit binds the views and onLoad fills them; onStart then attaches the
 * handlers through onRefresh. Time pickers change the start or end time, and updateSleepTimes
 * recomputes slept time, debt and a 0–100 score into the item. Saving writes the item through
 * SleepDao and, after a time change, adjusts the day's category-4 activity record. An intent_type
 * other than 0 changes the title, back behaviour and menu.
 */
package com.solvizo.healthmate.health.sleep;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.core.common.base.model.ChipItem;
import app.prefs.AppPreferences;
import app.core.text.AppThemeUtils;
import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.layout.ChipLayout;
import com.android.droidinfinity.commonutilities.widgets.layout.NestedScrollLayout;
import com.android.droidinfinity.commonutilities.widgets.pickers.time.TimePickerDialogFragment;
import com.android.droidinfinity.commonutilities.widgets.progress.LinearDeterminateProgressView;
import com.android.droidinfinity.commonutilities.widgets.selection.SmileyRatingView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.dao2.SleepDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.health.heart_rate.MeasureHeartRateActivity;
import com.solvizo.healthmate.model.goal.TimedPoint;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.model2.SessionProgress;
import com.solvizo.healthmate.model2.WorkoutRecord;
import com.solvizo.healthmate.service.sleep.SleepPreferences;
import com.solvizo.healthmate.ui.tags.TagDialogs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UpdateSleepActivity extends BaseActivity implements View.OnClickListener {

    LinearDeterminateProgressView progressView;
    LabelInputView timeSleptView;
    LabelInputView sleepScoreView;
    LabelInputView goalSleepTimeView;
    LabelInputView sleepDebtView;
    LabelView startDateView, endDateView;
    LabelView startTimeView, endTimeView;
    InputText notesInput;
    FloatingActionButton updateButton;
    ChipLayout chipLayout;
    SmileyRatingView ratingView;

    /**
     * The edited record. startedAt and endedAt bound the sleep, resumedAt holds the slept
     * milliseconds, pausedAt the debt and syncedAt the goal shown. title holds the tag JSON,
     * status the notes and score the rating.
     */
    SessionProgress sleepItem;
    /**
     * Chips restored from saved state; when set, onLoad uses them instead of parsing the title.
     */
    ArrayList<ChipItem> tags;
    MenuItem heartRateMenuItem;
    /**
     * Set by any picked time and kept across recreation; only then does saving check the times and
     * update the activity record.
     */
    boolean timeChanged = false;

    @Override
    public void onInit() {
        super.onInit();
        progressView = (LinearDeterminateProgressView) findViewById(R.id.progress_view);
        timeSleptView = (LabelInputView) findViewById(R.id.time_slept);
        startDateView = (LabelView) findViewById(R.id.start_date);
        endDateView = (LabelView) findViewById(R.id.end_date);
        startTimeView = (LabelView) findViewById(R.id.start_time);
        endTimeView = (LabelView) findViewById(R.id.end_time);
        sleepScoreView = (LabelInputView) findViewById(R.id.sleep_score);
        sleepDebtView = (LabelInputView) findViewById(R.id.sleep_debt);
        goalSleepTimeView = (LabelInputView) findViewById(R.id.goal_sleep_time);
        ratingView = (SmileyRatingView) findViewById(R.id.smiley_rating);
        chipLayout = (ChipLayout) findViewById(R.id.chip_view);
        notesInput = (InputText) findViewById(R.id.notes);
        updateButton = (FloatingActionButton) findViewById(R.id.update_sleep);
        timeSleptView.setTypeface(AppThemeUtils.getBoldTypeface(getActivity()));
        // Chips stay hidden until onLoad or a tag selection finds at least one.
        chipLayout.setVisibility(View.INVISIBLE);
    }

    // Recomputes duration, debt and score after the sleep times changed
    private void updateSleepTimes() {
        SleepPreferences sleepPreferences = new SleepPreferences(this);
        long timeSlept = sleepItem.getEndedAt() - sleepItem.getStartedAt();
        long goalTime = sleepPreferences.getSleepGoalMillis();
        // Debt is zero once the goal is met; otherwise it is the shortfall in milliseconds.
        long debtTime = timeSlept >= goalTime ? 0 : goalTime - timeSlept;

        // The division is done in long before conversion, so the score is truncated. For example,
        // 7 h against an 8 h goal gives 25,200,000 * 100 / 28,800,000 = 87. A goal of 0 throws
        // ArithmeticException, and an end before the start gives a negative score.
        float percentage = (timeSlept * 100) / goalTime;
        if (percentage > 100) {
            percentage = 100;
        }
        if (debtTime > 0) {
            sleepDebtView.setText(ChartFormatter.formatDuration(debtTime));
        } else {
            sleepDebtView.setText(R.string.string_placeholder);
        }

        startTimeView.setText(ChartFormatter.formatTime(sleepItem.getStartedAt()));
        endTimeView.setText(ChartFormatter.formatTime(sleepItem.getEndedAt()));
        timeSleptView.setText(ChartFormatter.formatDuration(timeSlept));
        timeSleptView.setTextColor(AppThemeUtils.getPrimaryTextInverseColor(this));
        timeSleptView.setLabelColor(AppThemeUtils.getPrimaryTextInverseColor(this));
        progressView.setProgress((int) percentage);
        sleepScoreView.setText((int) percentage + " / 100");
        // The results are written back into the item, so saving and onSaveInstanceState carry
        // them; the goal view is not refreshed here.
        sleepItem.setResumedAt(timeSlept);
        sleepItem.setPausedAt(debtTime);
        sleepItem.setProgress(percentage);
        timeChanged = true;
    }

    private void pickTags() {
        // The dialog is seeded with the current chips, and its result replaces them all; the tags
        // field itself is left unchanged.
        TagDialogs.showSelectTagDialog(
                this,
                R.id.navigation_sleep,
                chipLayout.getChips(),
                new TagDialogs.TagSelectionListener() {
                    @Override
                    public void onTagsSelected(ArrayList<ChipItem> items) {
                        chipLayout.setVisibility(items.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                        chipLayout.clearChips();
                        for (ChipItem item : items) {
                            chipLayout.addChip(item);
                        }
                        chipLayout.layoutChips();
                    }
                }
        );
    }

    @Override
    public void onLoad() {
        super.onLoad();
        Intent intent = getIntent();
        // intent_type 0 selects mood label 2; any other value selects mood label 1.
        if (intent.getIntExtra("intent_type", 0) == 0) {
            ((LabelView) findViewById(R.id.title)).setText(R.string.label_mood_2);
        } else {
            ((LabelView) findViewById(R.id.title)).setText(R.string.label_mood_1);
        }

        // An item already restored from saved state is kept, so edits survive recreation. Only on
        // first load is it read from the intent and the notes filled from its status. Without an
        // item the sleep section is opened instead and this screen closes.
        if (sleepItem == null) {
            Intent myIntent = getIntent();
            sleepItem = myIntent.getParcelableExtra("intent_item");
            if (sleepItem == null) {
                startActivity(HealthMateActivity.newIntent(this, R.id.navigation_sleep));
                finish();
                return;
            }
            notesInput.setText(sleepItem.getStatus());
        }
        startDateView.setText(ChartFormatter.formatDate(sleepItem.getStartedAt()));
        endDateView.setText(ChartFormatter.formatDate(sleepItem.getEndedAt()));
        startTimeView.setText(ChartFormatter.formatTime(sleepItem.getStartedAt()));
        endTimeView.setText(ChartFormatter.formatTime(sleepItem.getEndedAt()));
        long timeSlept = sleepItem.getResumedAt();
        timeSleptView.setText(ChartFormatter.formatDuration(timeSlept));
        // The debt view is written only for a positive debt; otherwise it keeps what the layout
        // shows.
        if (sleepItem.getPausedAt() > 0) {
            sleepDebtView.setText(ChartFormatter.formatDuration(sleepItem.getPausedAt()));

        }
        goalSleepTimeView.setText(ChartFormatter.formatDuration(sleepItem.getSyncedAt()));
        // Uses the stored slept time against the current goal preference with the same truncating
        // formula, while the goal view shows the goal stored in the item.
        float percentage = (timeSlept * 100) / new SleepPreferences(this).getSleepGoalMillis();
        if (percentage > 100) {
            percentage = 100;
        }
        progressView.setMax(100.0F);
        progressView.setProgress((int) percentage);
        sleepScoreView.setText((int) percentage + " / 100");

        // Posted so that it runs after the rating view is laid out. A stored score of 0 shows
        // rating 3 and a score n shows n - 1; failures are ignored.
        ratingView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ratingView.setRating(sleepItem.getScore() == 0 ? 3 : sleepItem.getScore() - 1);
                } catch (Exception e) {
                    // Ignored
                }
            }
        });
        Gson mapper = new Gson();
        Type type = new TypeToken<List<ChipItem>>() {
        }.getType();
        // Restored chips take precedence over the title JSON. When parsing yields null the chips
        // are hidden, while an empty list still leaves the layout visible.
        if (tags == null) {
            tags = mapper.fromJson(sleepItem.getTitle(), type);
        }
        if (tags != null) {
            chipLayout.clearChips();
            for (ChipItem item : tags) {
                chipLayout.addChip(item);
            }
            chipLayout.layoutChips();
            chipLayout.setVisibility(View.VISIBLE);
        } else {
            chipLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any successful result with data is stored as a
        // heart-rate record.
        if (resultCode == RESULT_OK && data != null) {
            String heartRate = null;
            WorkoutRecord record = new WorkoutRecord();
            ArrayList<TimedPoint> pointList = data.getParcelableArrayListExtra("intent_items");
            if (pointList != null && pointList.size() > 0) {
                Type type = new TypeToken<List<TimedPoint>>() {
                }.getType();
                Gson gson = new Gson();
                // The measured points are stored as JSON in the record's instructions; with no
                // points that field stays null.
                heartRate = gson.toJson(pointList, type);
            }
            record.setDifficulty(data.getIntExtra("intent_item", 0));
            record.setRounds(1);
            record.setCreatedAt(System.currentTimeMillis());
            record.setInstructions(heartRate);
            record.setUri(TextInputUtils.getText(notesInput));
            // The same record goes to Google Fit and to the local HeartRateDao, with the notes
            // text copied into its uri.
            GoogleFitWriter.insertHeartRate(this, record);
            HeartRateDao.insert(record);
            // The add action is hidden once a measurement is stored.
            if (heartRateMenuItem != null) {
                heartRateMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After confirming the discard, intent_type 0 takes the normal back path;
                        // any other type just finishes the screen.
                        Intent intent = getIntent();
                        if (intent.getIntExtra("intent_type", 0) == 0) {
                            UpdateSleepActivity.super.onBackPressed();
                        } else {
                            UpdateSleepActivity.this.finish();
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        int id = v.getId();
        switch (id) {
            case R.id.chip_view:
            case R.id.placeholder:
                pickTags();
                break;
            case R.id.end_date:
            case R.id.end_time_container:
                calendar.setTimeInMillis(sleepItem.getEndedAt());
                // Only the hour and minute change and the date of the end is kept; for example, an
                // end at 07:30 picked as 06:00 becomes 06:00 on the same day. The date views open
                // this same time picker.
                showTimePicker(
                        getActivity(),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), new TimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialogFragment view, int hour, int minute) {
                                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                                calendar.setTimeInMillis(sleepItem.getEndedAt());
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                sleepItem.setEndedAt(calendar.getTimeInMillis());
                                updateSleepTimes();
                            }
                        }
                );
                break;
            case R.id.start_date:
            case R.id.start_time_container:
                calendar.setTimeInMillis(sleepItem.getStartedAt());
                showTimePicker(
                        getActivity(),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        new TimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialogFragment view, int hour, int minute) {
                                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                                calendar.setTimeInMillis(sleepItem.getStartedAt());
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                // The start keeps its date as well. No check runs here, so a start
                                // after the end is caught only when saving.
                                sleepItem.setStartedAt(calendar.getTimeInMillis());
                                updateSleepTimes();
                            }
                        }
                );
                break;
            case R.id.sleep_debt:
                dialog = DialogBuilder.showAlert(
                        getActivity(),
                        getString(R.string.label_sleep_debt),
                        getString(R.string.info_sleep_debt)
                );
                break;
            case R.id.update_sleep:
                String tag = null;
                // Without chips the title is set to null rather than to an empty JSON list.
                if (chipLayout.getChips().size() > 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ChipItem>>() {
                    }.getType();
                    tag = gson.toJson(chipLayout.getChips(), type);
                }
                sleepItem.setTitle(tag);
                sleepItem.setScore(ratingView.getRating());
                sleepItem.setStatus(TextInputUtils.getText(notesInput));
                if (timeChanged) {
                    // On this early return, title, score and notes are already changed on the
                    // in-memory item but nothing is stored.
                    if (sleepItem.getStartedAt() >= sleepItem.getEndedAt()) {
                        showSnackbarText(getString(R.string.error_sleep_time));
                        return;
                    }
                    ExerciseRecord recordToUpdate = null;
                    // Only the first record of category 4 on the end date is updated; if none
                    // exists, only the sleep item is saved.
                    for (ExerciseRecord record : ActivityDao.getByDate(sleepItem.getEndedAt())) {
                        if (record.getCategory() == 4) {
                            recordToUpdate = record;
                            break;
                        }
                    }
                    if (recordToUpdate != null) {
                        recordToUpdate.setRepeats(ChartFormatter.toMinutes(sleepItem.getResumedAt()));
                        // Minutes slept are scaled by 1.23 and rounded; for example, 480 minutes
                        // gives round(4.8 * 123) = 590.
                        recordToUpdate.setSets(Math.round((recordToUpdate.getRepeats() / 100f) * 123f));
                        // If the new duration does not fit the day, the save stops before either
                        // the activity or the sleep item is written.
                        if (!ActivityDao.canFitDuration(sleepItem.getEndedAt(), recordToUpdate.getRepeats(), recordToUpdate.getIndex())) {
                            dialog = DialogBuilder.showMessage(getActivity(), getString(R.string.error_no_more_records_for_day));
                            return;
                        }
                        App.sendEvent("Update_Item", "Activity", "Sleep");
                        ActivityDao.updateActivity(recordToUpdate);
                    }
                }
                // Every path that reaches here stores the sleep item and closes with RESULT_OK.
                SleepDao.update(sleepItem);
                App.sendEvent("Update_Item", "Sleep", "");
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base initialization runs before the layout is set, and the title depends on whether
        // intent_type is 0.
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_update_sleep);
        setupToolbar(R.id.app_toolbar, -1, true);
        getActivity().trackScreen("Update Sleep");
        boolean isUpdateItem = getIntent().getIntExtra("intent_type", 0) == 0;
        setToolbarTitleRes(isUpdateItem ? R.string.title_update_sleep : R.string.label_good_morning);
        // Saved state is read before onInit and onLoad so that onLoad sees it.
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key_intent_item")) {
            sleepItem = savedInstanceState.getParcelable("ss.key_intent_item");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.tags")) {
            tags = savedInstanceState.getParcelableArrayList("ss.key.tags");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key_time_changed")) {
            timeChanged = savedInstanceState.getBoolean("ss.key_time_changed");
        }
        onInit();
        onLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intent intent = getIntent();
        // The heart-rate action is offered only for an intent_type other than 0, when the camera
        // preference equals 1 and camera pulse is enabled; delete is always added.
        if (intent.getIntExtra("intent_type", 0) != 0) {
            if (AppPreferences.getInt("camera", -1) == 1 && AppPreferences.getBoolean("enable_camera_pulse", true)) {
                getMenuInflater().inflate(R.menu.menu_heart_rate, menu);
                heartRateMenuItem = menu.findItem(R.id.action_add);
            }
        }
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            dialog = DialogBuilder.showDeleteConfirm(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is removed by its counter only after the confirmation dialog is
                    // accepted.
                    SleepDao.deleteById(sleepItem.getCounter());
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else if (item.getItemId() == R.id.action_add) {
            Intent intent = new Intent(getActivity(), MeasureHeartRateActivity.class);
            intent.putExtra("intent_type", 1);
            // Request code 3 starts a measurement whose result is stored by onActivityResult.
            startActivityForResult(intent, 3);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Current chips and rating are copied into the fields first, so the saved bundle reflects
        // what is on screen.
        tags = chipLayout.getChips();
        sleepItem.setScore(ratingView.getRating());
        outState.putParcelable("ss.key_intent_item", sleepItem);
        outState.putParcelableArrayList("ss.key.tags", tags);
        outState.putBoolean("ss.key_time_changed", timeChanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Handlers are re-attached on every start through onRefresh.
        onRefresh();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onRefresh() {
        super.onRefresh();
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        findViewById(R.id.start_time_container).setOnClickListener(this);
        findViewById(R.id.end_time_container).setOnClickListener(this);
        findViewById(R.id.placeholder).setOnClickListener(this);
        chipLayout.setOnClickListener(this);
        sleepDebtView.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        ((NestedScrollLayout) findViewById(R.id.root_scroll_view)).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The rating view sees each touch first. The scroll view handles the touch
                        // itself only when the rating view reports it handled it; otherwise this
                        // listener consumes it.
                        return !ratingView.onTouchEvent(event);
                    }
                }
        );
    }
}
