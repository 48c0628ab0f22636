/*
 * Edits or deletes an existing diary entry passed in under intent_item. onCreate restores the
 * picked hour and minute and notes in timeRestored whether that happened. It then calls onInit to
 * find and set up the views and onLoad to fill them from the record. onStart calls onRefresh to
 * attach the picker and save listeners. Saving writes the changed minutes, calories, time and
 * notes back to the same record after checking that the day still has room. The delete menu item
 * removes the record by index after confirmation. Heart rate is shown but never edited.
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
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import app.dialog.DialogBuilder;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.NoKeyboardInputText;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.pickers.time.TimePickerDialogFragment;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.model2.ExerciseRecord;

import java.util.Locale;

public class UpdateActivityActivity
        extends BaseActivity{

    int hour = 0;
    int minute = 0;
    float totalMinutes = 0;
    /**
     * True when onCreate found a saved hour. It tells onLoad not to overwrite the restored
     * duration with the record's own minutes.
     */
    boolean timeRestored = false;

    TitleView activityName;
    NoKeyboardInputText timePerformed;
    View timePerformedView;
    DateTimeLayout dateTime;
    InputText caloriesBurned;
    InputText notes;
    NoKeyboardInputText heartRate;
    View heartRateView;
    FloatingActionButton addUpdateButton;
    ExerciseRecord item;

    // Fills in the calories burned from the item's rate and the chosen duration
    private void updateCaloriesBurned() {

        // getWeight is used as calories per 100 minutes: 200 with 90 minutes gives round(200 *
        // 0.9) = 180. A record with a rate of zero or less gets no automatic value, and onLoad
        // disables its duration and calories fields.
        float cal = item.getWeight();

        if (cal > 0) {

            int cmTotal = Math.round(
                    cal * (totalMinutes / 100)
            );
            TextInputUtils.setIntText((TextView) caloriesBurned,cmTotal);
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        activityName = (TitleView)findViewById(R.id.activity_name);

        timePerformed = (NoKeyboardInputText)findViewById(R.id.time_performed);
        timePerformedView = findViewById(R.id.time_performed_view);

        caloriesBurned = (InputText)findViewById(R.id.calories_burned);

        dateTime = (DateTimeLayout)findViewById(R.id.date_time);
        notes = (InputText)findViewById(R.id.notes);

        heartRateView = findViewById(R.id.heart_rate_view);
        heartRate = (NoKeyboardInputText)findViewById(R.id.heart_rate);
        // Appends the bpm unit to whatever label the layout gave the field.
        heartRate.setLabel(heartRate.getLabel() + " ("+getString(R.string.label_bpm)+")");

        addUpdateButton = (FloatingActionButton) findViewById(R.id.add_update_activity);
        // The manual heart-rate input is hidden and the heart-rate field disabled, so the record's
        // value is displayed but cannot be changed here.
        findViewById(R.id.manual_heart_rate_view).setVisibility(View.GONE);

        dateTime.setPickerLauncher(this);
        heartRateView.setEnabled(false);
        heartRate.setEnabled(false);
        heartRate.setFocusable(false);
        caloriesBurned.setLabel(getString(R.string.label_calories_burned)+ " ("+getString(R.string.label_calorie_unit)+")");
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Once item is set, a later call keeps the edits already made to it and does not refill
        // the fields from the intent.
        if(item!=null)
            return;
        item = getIntent().getParcelableExtra("intent_item");

        // Repeats holds minutes, split for the picker: 95 gives hour 1 and minute 35. This runs
        // after the instance state is restored in onCreate, so a restored hour and minute are
        // kept instead of the record's values.
        if (!timeRestored) {
            this.hour = item.getRepeats() / 60;
            this.minute = item.getRepeats() % 60;
        }
        totalMinutes = (hour*60) + minute;

        activityName.setText(item.getTitle());
        dateTime.setCalendar(item.getCreatedAt());

        // With 1 hour 35 minutes this shows "01 : 35".
        timePerformed.setText(
                String.format(Locale.getDefault(),"%02d", UpdateActivityActivity.this.hour)
                        + " : " +
                        String.format(Locale.getDefault(),"%02d", UpdateActivityActivity.this.minute)
        );

        // Sets holds the calories and uri holds the notes, the same fields the save handler writes
        // back.
        TextInputUtils.setIntText((TextView) caloriesBurned,item.getSets());
        notes.setText(item.getUri());

        // getDuration is shown as the heart rate. Its row is made visible only when the value is
        // positive.
        if(item.getDuration()>0) {
            heartRateView.setVisibility(View.VISIBLE);
            TextInputUtils.setIntText(heartRate,item.getDuration());
        }

        // Without a positive rate, the duration, date and calories controls are disabled and the
        // notes stay editable.
        if(item.getWeight()<=0) {
            timePerformed.setEnabled(false);
            timePerformed.setFocusable(false);
            timePerformedView.setEnabled(false);

            dateTime.setEnabled(false);

            caloriesBurned.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the discard dialog, even when nothing was edited.
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateActivityActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Initialize activity
        super.initialize(savedInstanceState, this);

        setContentView(R.layout.layout_add_update_activity);

        //Initialize toolbar
        setupToolbar(R.id.app_toolbar, R.string.title_update_activity, true);

        //Track screen
        getActivity().trackScreen("Update Activity");

        //Restore Saved Members
        if ((savedInstanceState != null) && savedInstanceState.containsKey("ss.key.hour"))
            this.hour = savedInstanceState.getInt("ss.key.hour");
        if ((savedInstanceState != null) && savedInstanceState.containsKey("ss.key.minute"))
            this.minute = savedInstanceState.getInt("ss.key.minute");
        // Only the hour key is checked, because onSaveInstanceState writes both keys together.
        timeRestored = (savedInstanceState != null) && savedInstanceState.containsKey("ss.key.hour");

        onInit();
        onLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The record is removed by its index only after the user confirms, followed by RESULT_OK
        // and finish(). This item and every other one then pass to the superclass.
        if (item.getItemId() == R.id.action_delete) {

            dialog = DialogBuilder.showDeleteConfirm(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityDao.deleteById(UpdateActivityActivity.this.item.getIndex());
                    App.sendEvent("Delete_Item", "Activity", "Existing");
                    setResult(RESULT_OK);
                    finish();
                }
            });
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
        //Save Members
        outState.putInt("ss.key.hour", this.hour);
        outState.putInt("ss.key.minute", this.minute);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are set again on each start. setOnClickListener replaces the earlier ones.
        this.onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        timePerformedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialogFragment.Builder timePicker = new TimePickerDialogFragment.Builder(getActivity());
                timePicker.setTime(UpdateActivityActivity.this.hour, UpdateActivityActivity.this.minute);
                final TimePickerDialogFragment timePickerDialog = timePicker.build();

                timePickerDialog.setOnTimeSetListener(new TimePickerDialogFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialogFragment dialog, int hourOfDay, int minuteOfHour) {
                        UpdateActivityActivity.this.hour = hourOfDay;
                        UpdateActivityActivity.this.minute = minuteOfHour;
                        // A pick of 00:00 stores zero but keeps the old text and calories, so the
                        // next save fails the positive-duration check.
                        totalMinutes = (hour*60) + minute;

                        if (totalMinutes > 0) {
                            timePerformed.setText(
                                    String.format(Locale.getDefault(),"%02d", UpdateActivityActivity.this.hour)
                                            + " : " +
                                    String.format(Locale.getDefault(),"%02d",UpdateActivityActivity.this.minute)
                            );
                            updateCaloriesBurned();
                        }
                    }
                });

                //Show Dialog and give it a tag
                timePickerDialog.show(getSupportFragmentManager(), "DATE_TIME_PICKER");

            }
        });


        addUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks stop at the first failure: time text, calories present, positive
                // duration, positive calories, valid date. There is no name check, because the
                // title is not edited on this screen.
                if(TextInputUtils.isBlank(TextInputUtils.getText(timePerformed))){
                    timePerformed.setError(getString(R.string.error_enter_the_field));
                    return;
                }

                boolean requiredFields = FormValidator.checkRequiredFields(
                        getActivity(),
                        /*Array of Views that require data*/
                        new TextView[]{caloriesBurned}
                );

                if (!requiredFields) {
                    return;
                }

                totalMinutes = (hour*60) + minute;
                if (totalMinutes <= 0) {
                    timePerformed.setError(getString(R.string.error_enter_valid_value));
                    return;
                }

                if(TextInputUtils.getIntValue(caloriesBurned)<=0){
                    caloriesBurned.setError(getString(R.string.error_enter_valid_value));
                    return;
                }

                if(!dateTime.isValid()){
                    return;
                }

                // Completed and category keep the values the record arrived with.
                item.setRepeats((int) totalMinutes);
                item.setSets(TextInputUtils.getIntValue(caloriesBurned));
                item.setCreatedAt(dateTime.getCalendar().getTimeInMillis());
                item.setUri(TextInputUtils.getText(notes));

                // The record's own index is passed here, where the add screens pass -1. If the
                // check fails, nothing is stored and the screen stays open with the message.
                if(ActivityDao.canFitDuration(item.getCreatedAt(),item.getRepeats(), item.getIndex())) {
                    ActivityDao.updateActivity(item);
                    App.sendEvent("Update_Item", "Activity", "Existing");
                    setResult(RESULT_OK);
                    finish();
                }else {
                    dialog = DialogBuilder.showMessage(getActivity(), getString(R.string.error_no_more_records_for_day));
                    return;
                }
            }
        });
    }
}
