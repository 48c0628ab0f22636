/*
 * Logs a session of an exercise record received through the intent. The user picks a duration, the
 * calories field is filled from the record's rate, and saving writes the entry to Google Fit and
 * to the diary. onCreate restores the picked hour and minute, then calls onInit to find the views
 * and onLoad to fill them from the record. onStart calls onRefresh, which attaches the picker and
 * save listeners. The picker callback and the save handler share hour, minute and totalMinutes,
 * and item carries the record from onLoad into the save.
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
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.pickers.time.TimePickerDialogFragment;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.model2.ExerciseRecord;

import java.util.Locale;

public class AddActivityActivity
        extends BaseActivity{

    /**
     * Duration picked in the dialog. Only hour and minute survive recreation through
     * onSaveInstanceState; totalMinutes is recomputed from them on save.
     */
    int hour = 0;
    int minute = 0;
    float totalMinutes = 0;

    TitleView activityName;
    NoKeyboardInputText timePerformed;
    View timePerformedView;
    InputText caloriesBurned;
    DateTimeLayout dateTime;
    InputText notes;
    FloatingActionButton addUpdateButton;
    /**
     * Record passed in under intent_item. The save handler fills in its minutes, calories, time
     * and notes before storing it.
     */
    ExerciseRecord item;

    // Fills in the calories burned from the item's rate and the chosen duration
    private void updateCaloriesBurned() {

        // getWeight is used as calories per 100 minutes: a value of 350 with 30 minutes gives
        // round(350 * 0.3) = 105. A rate of zero or less leaves the field as the user typed it.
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
        addUpdateButton = (FloatingActionButton)findViewById(R.id.add_update_activity);

        dateTime.setPickerLauncher(this);
        caloriesBurned.setLabel(getString(R.string.label_calories_burned)+ " ("+getString(R.string.label_calorie_unit)+")");
    }

    @Override
    public void onLoad() {
        super.onLoad();
        item = getIntent().getParcelableExtra("intent_item");

        activityName.setText(item.getTitle());
        dateTime.setCalendar(item.getCreatedAt());
    }

    @Override
    public void onBackPressed() {

        // When allEmpty reports none of the three fields holding text, back leaves at once. If any
        // field has text, the discard dialog must be confirmed first.
        boolean dataModified = TextInputUtils.allEmpty(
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
                    AddActivityActivity.super.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Initialize activity
        super.initialize(savedInstanceState, this);

        setContentView(R.layout.layout_add_update_activity);

        //Initialize toolbar
        setupToolbar(R.id.app_toolbar, R.string.title_add_activity, true);

        //Track screen
        getActivity().trackScreen("Add Activity");

        //Restore Saved Members
        if ((savedInstanceState != null) && savedInstanceState.containsKey("ss.key.hour"))
            this.hour = savedInstanceState.getInt("ss.key.hour");
        // Both keys are written together in onSaveInstanceState, so after recreation the picker
        // reopens at the last chosen duration. totalMinutes is not restored.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("ss.key.minute"))
            this.minute = savedInstanceState.getInt("ss.key.minute");

        onInit();
        // onLoad writes into the views, so it has to run after onInit has found them.
        onLoad();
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

        // Listeners are installed on every start. setOnClickListener replaces the earlier
        // listener, so none pile up.
        this.onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        timePerformedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that arrives while the screen is closing, such as after a save has called
                // finish(), opens no picker.
                if (isFinishing()) {
                    return;
                }
                TimePickerDialogFragment.Builder timePicker = new TimePickerDialogFragment.Builder(getActivity());
                timePicker.setTime(AddActivityActivity.this.hour, AddActivityActivity.this.minute);
                final TimePickerDialogFragment timePickerDialog = timePicker.build();

                timePickerDialog.setOnTimeSetListener(new TimePickerDialogFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialogFragment dialog, int hourOfDay, int minuteOfHour) {
                        AddActivityActivity.this.hour = hourOfDay;
                        AddActivityActivity.this.minute = minuteOfHour;
                        // 1 hour 20 minutes gives 80. A pick of 00:00 still stores zero in hour
                        // and minute, but it leaves the shown text and calories untouched. A later
                        // save then fails the positive-duration check while the old text is still
                        // showing.
                        totalMinutes = (hour*60) + minute;

                        if (totalMinutes > 0) {
                            // Two-digit hour and minute, so 1 and 5 show as "01 : 05".
                            timePerformed.setText(
                                    String.format(Locale.getDefault(),"%02d", AddActivityActivity.this.hour)
                                            + " : " +
                                            String.format(Locale.getDefault(),"%02d", AddActivityActivity.this.minute)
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

                if(isFinishing()){
                    return;
                }

                // Checks stop at the first failure: time text, calories present, positive
                // duration, positive calories, valid date. The text check alone cannot catch a
                // later 00:00 pick, which is why the minutes are checked separately.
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


                // Repeats carries the minutes and sets carries the calories. Completed is set
                // false for entries logged on this screen.
                item.setRepeats((int) totalMinutes);
                item.setSets(TextInputUtils.getIntValue(caloriesBurned));
                item.setCompleted(false);
                item.setCreatedAt(dateTime.getCalendar().getTimeInMillis());
                item.setUri(TextInputUtils.getText(notes));

                // -1 is passed here where the update screen passes the record's own index. Google
                // Fit receives this entry's own minutes and calories, even when the local write
                // below merges them into an existing record.
                if(ActivityDao.canFitDuration(item.getCreatedAt(),item.getRepeats(), -1)){
                    GoogleFitWriter.insertActivity(getActivity(), item);
                }

                // Add to an existing record of this activity if there is one
                ExerciseRecord existingRecord = ActivityDao.findByName(item.getTitle(), item.getCreatedAt());

                // A record found by title and timestamp absorbs the new minutes and calories, and
                // its notes are replaced. For example, 30 min / 200 cal plus 15 min / 90 cal
                // becomes 45 min / 290 cal. In either branch, a duration that does not fit shows
                // the message and leaves the screen open with nothing stored locally.
                if(existingRecord == null){
                    if(ActivityDao.canFitDuration(item.getCreatedAt(),item.getRepeats(), -1)){
                        ActivityDao.insertActivity(item);
                    }else {
                        dialog = DialogBuilder.showMessage(getActivity(), getString(R.string.error_no_more_records_for_day));
                        return;
                    }
                }else{

                    if(ActivityDao.canFitDuration(item.getCreatedAt(),item.getRepeats(), -1)) {
                        existingRecord.setSets(existingRecord.getSets() + item.getSets());
                        existingRecord.setRepeats(existingRecord.getRepeats() + item.getRepeats());
                        existingRecord.setUri(item.getUri());
                        ActivityDao.updateActivity(existingRecord);
                    }else {
                        dialog = DialogBuilder.showMessage(getActivity(), getString(R.string.error_no_more_records_for_day));
                        return;
                    }
                }

                // RESULT_OK is set only on this path, so the caller sees it only after a record
                // was inserted or updated.
                App.sendEvent("Add_Item", "Activity", "Existing");
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
