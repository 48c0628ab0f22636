/*
 * Lets the user add a weight, meal or water reminder, checks the input, writes SleepSchedule
 * records through ReminderDao, asks ReminderAlarmScheduler to schedule them and closes with
 * RESULT_OK. onCreate restores the hour, minute and repeat days from saved state, then calls
 * onInit to bind the views and onLoad to show only the controls for the chosen type. onStart calls
 * onRefresh, which sets the click and picker listeners. Those listeners write straight into the
 * shared hour, minute and repeatingDays fields that saveReminder reads. Changing the type spinner
 * runs onLoad again.
 */
package com.solvizo.healthmate.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import app.base.App;
import app.base.BaseActivity;
import app.core.text.ChartFormatter;
import app.core.text.FormValidator;
import app.common.lib.core.ui.dialog.DayPickerDialog;
import app.core.selection.ArrowDropdownView;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.NoKeyboardInputText;
import com.android.droidinfinity.commonutilities.widgets.pickers.time.TimePickerDialogFragment;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.model2.SleepSchedule;
import com.solvizo.healthmate.receiver.a.ReminderAlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Screen for adding one weight, meal or water reminder. The type spinner's positions follow the
 * list built in onInit: 0 is weight, 1 is meals and 2 is water.
 */
public class AddReminderActivity extends BaseActivity implements ArrowDropdownView.OnItemSelectedListener {
    NoKeyboardInputText timeInput, repeatInput;
    FloatingActionButton addRecordButton;
    View timeView, repeatView;
    LabelView waterIntakeLabel;
    Spinner mealTypeSpinner, typeSpinner;
    /**
     * Starts at 0:00 but onCreate overwrites it with the current time, so a fresh screen opened at
     * 14:05 shows "14 : 05".
     */
    int hour = 0, minute = 0;
    /**
     * Seven day flags, all selected by default; the day picker replaces the whole array and it is
     * saved and restored across recreation.
     */
    boolean[] repeatingDays = new boolean[]{true, true, true, true, true, true, true,};
    @Override
    public void onInit() {
        super.onInit();
        typeSpinner = findViewById(R.id.reminder_type);
        mealTypeSpinner = findViewById(R.id.challenges);
        timeInput = findViewById(R.id.time);
        timeView = findViewById(R.id.time_view);
        waterIntakeLabel = findViewById(R.id.water_intake);
        repeatInput = findViewById(R.id.repeat);
        repeatView = findViewById(R.id.repeat_view);
        addRecordButton = findViewById(R.id.add_record);
        List<String> typeDetails = new ArrayList<>();
        typeDetails.add(getString(R.string.title_weight));
        typeDetails.add(getString(R.string.title_meals));
        typeDetails.add(getString(R.string.title_water));
        // The order of this list fixes the spinner positions that onLoad, saveReminder and
        // isUniqueReminder switch on.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.row_simple_spinner_item, typeDetails);
        typeSpinner.setAdapter(adapter);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Every type-specific view is hidden first, so switching from meals to water does not
        // leave the meal spinner or time row showing.
        mealTypeSpinner.setVisibility(View.GONE);
        waterIntakeLabel.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        repeatView.setEnabled(true);
        repeatInput.setEnabled(true);
        repeatInput.setFocusable(true);
        switch (typeSpinner.getSelectedPosition()) {
            case 1:

                // The meal adapter is rebuilt each time and reset to position 0, so going back to
                // meals always starts at the first meal.
                List<String> typeDetails = new ArrayList<>();
                typeDetails.add(getString(R.string.label_breakfast));
                typeDetails.add(getString(R.string.label_lunch));
                typeDetails.add(getString(R.string.label_snacks));
                typeDetails.add(getString(R.string.label_dinner));
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.row_simple_spinner_item, typeDetails);
                mealTypeSpinner.setAdapter(adapter);
                mealTypeSpinner.setTitle(getString(R.string.label_meal_type));
                mealTypeSpinner.setSelectedPosition(0);
                mealTypeSpinner.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                break;
            case 0:
                timeView.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Water has no time row because saveReminder sets its times itself.
                waterIntakeLabel.setVisibility(View.VISIBLE);

                break;
        }
        // A time of 00:00 counts as unset here and in saveReminder, so midnight is never shown or
        // accepted.
        if (hour != 0 || minute != 0) {
            timeInput.setText(String.format(Locale.getDefault(), "%02d", hour) + " : " + String.format(Locale.getDefault(), "%02d", minute));
        }
        repeatInput.setText(ChartFormatter.formatDays(repeatingDays));
    }

    public void saveReminder() {
        // The checks run in this order and each returns before any write. The time check applies
        // to water too, even though water records do not use hour and minute.
        if (hour == 0 && minute == 0) {
            timeInput.setError(getString(R.string.error_enter_valid_value));
            return;
        }
        if (!FormValidator.anyTrue(repeatingDays)) {
            repeatInput.setError(getString(R.string.error_select_at_least_one_day));
            return;
        }
        if (!isUniqueReminder()) {
            showShortSnackbarRes(R.string.error_reminder_exists);
            return;
        }
        SleepSchedule schedule;
        ArrayList<SleepSchedule> schedules;
        String itemName;
        switch (typeSpinner.getSelectedPosition()) {
            case 1:
                schedule = new SleepSchedule();
                // Spinner position 1 is stored as type 2 (weight is 1, water is 3). The item index
                // is the meal spinner position from 0 to 3.
                schedule.setType(2);
                schedule.setItemIndex(mealTypeSpinner.getSelectedPosition());
                schedule.setHour(hour);
                schedule.setMinute(minute);
                schedule.setRepeatingDays(repeatingDays);
                schedule.setRepeatMode(-1);
                // Removing any record with the same type and item index before inserting leaves at
                // most one reminder for each meal.
                ReminderDao.deleteByType(schedule.getType(), schedule.getItemIndex());
                ReminderDao.insert(schedule);
                itemName = "Food";
                App.sendEvent("Add_Item", "Reminder", itemName);
                break;
            case 0:
                schedule = new SleepSchedule();
                schedule.setType(1);
                schedule.setItemIndex(0);
                schedule.setHour(hour);
                schedule.setMinute(minute);
                schedule.setRepeatingDays(repeatingDays);
                schedule.setRepeatMode(-1);
                ReminderDao.deleteByType(schedule.getType(), schedule.getItemIndex());
                ReminderDao.insert(schedule);
                itemName = "Weight";
                App.sendEvent("Add_Item", "Reminder", itemName);
                break;
            case 2:
                schedules = new ArrayList<>();
                // One water reminder per hour from 9:00 up to 21:00
                for (int i = 9, j = 0; i < 22; i++, j++) {
                    SleepSchedule sleepSchedule = new SleepSchedule();
                    sleepSchedule.setType(3);
                    sleepSchedule.setHour(i);
                    sleepSchedule.setItemIndex(j);
                    sleepSchedule.setMinute(0);
                    sleepSchedule.setRepeatingDays(repeatingDays);
                    sleepSchedule.setRepeatMode(-1);
                    schedules.add(sleepSchedule);
                }
                ReminderDao.deleteByType(3, -1);
                ReminderDao.saveAll(schedules);
                itemName = "Water";
                App.sendEvent("Add_Item", "Reminder", itemName);
                break;
        }
        // Scheduling runs only after one of the branches has written its records, and then the
        // caller gets RESULT_OK.
        ReminderAlarmScheduler.scheduleReminder(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Meals are checked per meal slot, so breakfast and lunch reminders can coexist. Weight and
     * water are checked across the whole type, so any existing record blocks a new one. Returns
     * true when the lookup finds nothing or the position matches no case.
     */
    public boolean isUniqueReminder() {
        List<SleepSchedule> scheduleList = null;
        switch (typeSpinner.getSelectedPosition()) {
            case 1:
                scheduleList = ReminderDao.getByTypeAndItem(2, mealTypeSpinner.getSelectedPosition());
                break;
            case 0:
                scheduleList = ReminderDao.getByType(1);
                break;
            case 2:
                scheduleList = ReminderDao.getByType(3);
                break;
        }
        return !(scheduleList != null && scheduleList.size() > 0);
    }

    @Override
    public void onItemSelected(View v, int position) {
        // Only the type spinner triggers a reload. This also resets the meal choice.
        if (v.getId() == R.id.reminder_type) {
            onLoad();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving happens only through the discard dialog's button, which calls the superclass
        // back handling.
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddReminderActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base initialization runs before the layout is set.
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_add_update_reminder);
        setupToolbar(R.id.app_toolbar, R.string.title_add_reminder, true);
        getActivity().trackScreen("Add Reminder");
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Saved values use the same keys as onSaveInstanceState and take precedence over the
        // current time computed above.
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.hour"))
            hour = savedInstanceState.getInt("ss.key.hour");
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.minute"))
            minute = savedInstanceState.getInt("ss.key.minute");
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.repeating_days"))
            repeatingDays = savedInstanceState.getBooleanArray("ss.key.repeating_days");
        // onInit must run before onLoad, because onLoad reads the spinners and views that onInit
        // looks up.
        onInit();
        onLoad();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("ss.key.hour", hour);
        outState.putInt("ss.key.minute", minute);
        outState.putBooleanArray("ss.key.repeating_days", repeatingDays);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listeners are set again on every start; setting them again replaces the earlier
        // ones.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        typeSpinner.setOnItemSelectedListener(this);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(getActivity(), hour, minute, new TimePickerDialogFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialogFragment dialog, int hourOfDay, int minute) {
                        hour = hourOfDay;
                        // The callback's minute parameter shadows the field, so the field has to
                        // be qualified here.
                        AddReminderActivity.this.minute = minute;
                        timeInput.setText(String.format(Locale.getDefault(), "%02d", hour) + " : " + String.format(Locale.getDefault(), "%02d", AddReminderActivity.this.minute));
                    }
                });
            }
        });
        repeatView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                dialog = DayPickerDialog.show(getActivity(), repeatingDays, new DayPickerDialog.OnDaysSelectedListener() {
                    @Override
                    public void onDaysSelected(boolean[] selectedDays) {
                        // The array from the picker becomes the field directly and is what
                        // saveReminder validates and stores.
                        repeatingDays = selectedDays;
                        repeatInput.setText(ChartFormatter.formatDays(selectedDays));
                    }
                });
            }
        });
        addRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReminder();
            }
        });
    }
}
