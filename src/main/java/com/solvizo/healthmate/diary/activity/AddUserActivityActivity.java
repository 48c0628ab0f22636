/*
 * Creates a new exercise entry under a name the user types, then stores a fresh record locally and
 * in Google Fit. onCreate restores the picked hour and minute and calls onInit, which finds the
 * views and sets the date from the intent. onStart calls onRefresh to attach the picker and save
 * listeners. Calories are never computed from the duration here, and the record is built only
 * after every check passes.
 */
package com.solvizo.healthmate.diary.activity;

import android.os.Bundle;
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
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.pickers.time.TimePickerDialogFragment;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.model2.ExerciseRecord;

import java.util.Calendar;
import java.util.Locale;

public class AddUserActivityActivity
        extends BaseActivity{

    /**
     * Picked duration, kept across recreation through onSaveInstanceState. totalMinutes is
     * recomputed from it on save.
     */
    int hour = 0;
    int minute = 0;
    float totalMinutes = 0;

    InputText activityName;
    NoKeyboardInputText timePerformed;
    View timePerformedView;
    InputText caloriesBurned;
    DateTimeLayout dateTime;
    InputText notes;
    FloatingActionButton addUpdateButton;

    /**
     * Assigned only in the save handler, once validation has passed.
     */
    ExerciseRecord item;

    @Override
    public void onInit() {
        super.onInit();

        activityName = (InputText)findViewById(R.id.activity_name);

        timePerformed = (NoKeyboardInputText)findViewById(R.id.time_performed);
        timePerformedView = findViewById(R.id.time_performed_view);

        caloriesBurned = (InputText)findViewById(R.id.calories_burned);

        dateTime = (DateTimeLayout)findViewById(R.id.date_time);
        notes = (InputText)findViewById(R.id.notes);
        addUpdateButton = (FloatingActionButton)findViewById(R.id.add_update_activity);

        dateTime.setPickerLauncher(this);

        // An optional Calendar under intent_date sets the entry's date. Without one, the current
        // time is used.
        Calendar calendar = (Calendar)getIntent().getSerializableExtra("intent_date");
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        dateTime.setCalendar(calendar.getTimeInMillis());
        caloriesBurned.setLabel(getString(R.string.label_calories_burned)+ " ("+getString(R.string.label_calorie_unit)+")");
    }

    @Override
    public void onBackPressed() {

        // When none of the four fields has text, back leaves at once. Otherwise the discard dialog
        // must be confirmed.
        boolean dataModified = TextInputUtils.allEmpty(
                activityName,
                caloriesBurned,
                timePerformed,
                notes
        );

        if(dataModified){
            super.onBackPressed();
        }else {
            showDiscardDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddUserActivityActivity.super.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Initialize activity
        super.initialize(savedInstanceState, this);

        setContentView(R.layout.layout_add_update_user_activity);

        //Initialize toolbar
        setupToolbar(R.id.app_toolbar, R.string.title_create_activity, true);

        //Track screen
        getActivity().trackScreen("Create Activity");

        //Restore Saved Members
        if ((savedInstanceState != null) && savedInstanceState.containsKey("ss.key.hour"))
            this.hour = savedInstanceState.getInt("ss.key.hour");
        // Restored before onInit, so after recreation the picker reopens at the last chosen
        // duration.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("ss.key.minute"))
            this.minute = savedInstanceState.getInt("ss.key.minute");

        onInit();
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

        // onRefresh runs on every start. setOnClickListener replaces the previous listener, so
        // handlers do not stack.
        this.onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        timePerformedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialogFragment.Builder timePicker = new TimePickerDialogFragment.Builder(getActivity());
                timePicker.setTime(AddUserActivityActivity.this.hour, AddUserActivityActivity.this.minute);
                final TimePickerDialogFragment timePickerDialog = timePicker.build();

                timePickerDialog.setOnTimeSetListener(new TimePickerDialogFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialogFragment dialog, int hourOfDay, int minuteOfHour) {
                        AddUserActivityActivity.this.hour = hourOfDay;
                        AddUserActivityActivity.this.minute = minuteOfHour;
                        // A pick of 00:00 still sets hour and minute to zero but keeps the
                        // previous text, so a save then fails the positive-duration check.
                        totalMinutes = (hour*60) + minute;

                        if (totalMinutes > 0) {
                            // For example, 2 and 0 appear as "02 : 00". The calories field is left
                            // entirely to the user.
                            timePerformed.setText(
                                    String.format(Locale.getDefault(),"%02d", AddUserActivityActivity.this.hour)
                                            + " : " +
                                            String.format(Locale.getDefault(),"%02d", AddUserActivityActivity.this.minute)
                            );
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

                // Checks stop at the first failure: name, time text, calories present, positive
                // duration, positive calories, valid date.
                boolean requiredFields = FormValidator.checkRequiredFields(
                        getActivity(),
                        /*Array of Views that require data*/
                        new TextView[]{activityName}
                );

                if (!requiredFields) {
                    return;
                }

                if(TextInputUtils.isBlank(TextInputUtils.getText(timePerformed))){
                    timePerformed.setError(getString(R.string.error_enter_the_field));
                    return;
                }

                requiredFields = FormValidator.checkRequiredFields(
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

                item = new ExerciseRecord();
                item.setTitle(TextInputUtils.getText(activityName));
                // Category is set to -1 and completed to true. The screen for an existing exercise
                // instead keeps the record's category and sets completed false.
                item.setCategory(-1);

                // Repeats stores the minutes and sets stores the calories, so 1 h 15 min and 300
                // cal give repeats 75 and sets 300.
                item.setRepeats((int) totalMinutes);
                item.setSets(TextInputUtils.getIntValue(caloriesBurned));
                item.setCompleted(true);
                item.setCreatedAt(dateTime.getCalendar().getTimeInMillis());
                item.setUri(TextInputUtils.getText(notes));

                // -1 is passed here where the update screen passes the record's own index. The
                // local insert and the Google Fit write both happen only when the duration fits.
                // Otherwise the message shows and nothing is saved.
                if(ActivityDao.canFitDuration(item.getCreatedAt(),item.getRepeats(), -1)){
                    ActivityDao.insertActivity(item);
                    GoogleFitWriter.insertActivity(getActivity(), item);
                }else {
                    dialog = DialogBuilder.showMessage(getActivity(), getString(R.string.error_no_more_records_for_day));
                    return;
                }

                // Two events are sent for one creation. RESULT_OK is set only on this path.
                App.sendEvent("Create_Item", "Created_Activity", "");

                App.sendEvent("Add_Item", "Created_Activity", "");
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
