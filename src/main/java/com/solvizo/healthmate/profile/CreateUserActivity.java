/*
 * Collects a new user's name, birth date, weight, height (as one value or as feet and inches),
 * gender and unit choices, validates them, and replaces the stored profile, weight tracker and
 * user details records with single new rows. It then sets preferences, schedules the sleep alarms,
 * seeds default reminders and opens the splash screen. onCreate restores any saved birth date,
 * then onInit binds the views and onLoad prefills the name and a default date. onStart then
 * attaches the click and selection listeners through onRefresh. If a photo URI was saved, a
 * background task downloads it into the cache and sets photoUri, which createUser later stores on
 * the profile.
 */
package com.solvizo.healthmate.profile;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.prefs.AppPreferences;
import app.core.text.AgeUtils;
import app.core.text.ChartFormatter;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import app.core.selection.ArrowDropdownView;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.NoKeyboardInputText;
import com.android.droidinfinity.commonutilities.widgets.pickers.date.DatePickerDialog;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ProfileDao;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.health_tools.calculator.formulas.HealthFormulas;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry;
import com.solvizo.healthmate.model2.SleepSchedule;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.receiver.ReminderRegisterReceiver;
import com.solvizo.healthmate.receiver.SleepTrackerReceiver;
import com.solvizo.healthmate.service.sleep.SleepPreferences;
import com.solvizo.healthmate.splash.SplashScreenActivity;
import com.solvizo.healthmate.util.InputRangeValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the dropdown listener so that changing the height unit spinner can swap the single
 * height field for the feet and inches fields.
 */
public class CreateUserActivity extends BaseActivity implements ArrowDropdownView.OnItemSelectedListener {
    View dateOfBirthView;
    InputText displayNameField, weightField, heightField, feetField, inchesField, ageField;
    NoKeyboardInputText dateOfBirthField;
    Spinner genderSpinner, weightUnitSpinner, heightUnitSpinner;
    FloatingActionButton createButton;
    /**
     * Stays null until onLoad gives it a default or onCreate restores it from saved state;
     * createUser and validateDateOfBirth read it without a null check, so they rely on that having
     * happened first.
     */
    Calendar selectedDate = null;
    /**
     * Written only by ProfilePicDownloadTask on its background thread, and only after a complete
     * copy; it stays null when no photo URI was saved or the download failed, and then the profile
     * gets no tag.
     */
    Uri photoUri;

    /**
     * Checks run in a fixed order and each failure marks the field and returns early, so nothing
     * is written unless every check passes; the records, preferences and alarms then follow in
     * sequence.
     */
    private void createUser() {
        if (!FormValidator.validateInputs(this, new InputText[]{displayNameField})) {
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), displayNameField);
            return;
        }

        if (TextInputUtils.isBlank(dateOfBirthField.getText().toString())) {
            dateOfBirthField.setError(getString(R.string.error_enter_the_field));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), dateOfBirthField);
            return;
        }

        // Only presence is checked here; whether the weight lies in range for the chosen unit is
        // checked later inside validateDateOfBirth.
        if (!FormValidator.checkRequiredFields(this, new TextView[]{weightField})) {
            return;
        }
        if (!validateDateOfBirth()) {
            return;
        }

        float height;

        // Index 0 takes one height value accepted only between 100 and 250; any other index builds
        // the height from feet and inches, and that branch is chosen by the same index that
        // onItemSelected uses to show the fields.
        if (heightUnitSpinner.getSelectedIndex() == 0) {
            if (!FormValidator.checkRequiredFields(this, new TextView[]{heightField})) {
                return;
            }
            height = TextInputUtils.getFloatValue(heightField);
            if (height < 100 || height > 250) {
                heightField.setError(getString(R.string.error_enter_valid_value));
                return;
            }

        } else {
            if (!FormValidator.checkRequiredFields(this, new TextView[]{feetField})) {
                return;
            }
            int feet = TextInputUtils.getIntValue(feetField);
            int inches = TextInputUtils.getIntValue(inchesField);
            // Twelve or more inches would make a whole foot, so values above 11 are refused before
            // the two parts are combined.
            if (inches > 11) {
                inchesField.setError(getString(R.string.error_enter_valid_value));
                return;
            }
            // Feet and inches are combined into total inches, so 5 feet 7 inches gives 5 * 12 + 7
            // = 67, which passes the 40 to 100 check.
            height = (feet * 12 + inches);
            if (height < 40 || height > 100) {
                feetField.setError(getString(R.string.error_enter_valid_value));
                return;
            }
        }

        MealEntry profile = new MealEntry();
        profile.setTitle(TextInputUtils.getText(displayNameField));

        // The account email is optional, and a failure in the auth lookup is only printed, so
        // profile creation still goes on with the category left unset.
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null && user.getEmail() != null) {
                profile.setCategory(user.getEmail());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (photoUri != null) {
            profile.setTag(photoUri.getPath());
        }

        // Clearing the table before the insert leaves exactly one profile row even if this screen
        // is completed more than once.
        ProfileDao.deleteAll();
        ProfileDao.insert(profile);

        // Stores the gender spinner index as reps, the weight unit index as intensity, the height
        // as bodyFat and the height unit index as pace; later lines and the preferences read these
        // same fields back.
        ExerciseStats details = new ExerciseStats();
        details.setName(TextInputUtils.getText(displayNameField));
        details.setTimestamp(selectedDate.getTimeInMillis());
        details.setWeightKg(TextInputUtils.getFloatValue(weightField));
        details.setReps(genderSpinner.getSelectedIndex());
        details.setIntensity(weightUnitSpinner.getSelectedIndex());
        details.setBodyFat(height);
        details.setPace(heightUnitSpinner.getSelectedIndex());
        details.setRating(2);

        // Weight Tracker
        MealEntry2 stats = new MealEntry2();
        // The weight and its unit index are copied from details, which must therefore be filled
        // before HealthFormulas computes the sodium and protein values from it.
        stats.setCalories(details.getWeightKg());
        stats.setServings(details.getIntensity());
        stats.setFat(-1);
        stats.setSodium(HealthFormulas.bodyMassIndex(details));
        stats.setProtein(HealthFormulas.estimateDeviation(details));
        stats.setLabel(null);
        stats.setDuration(Calendar.getInstance().getTimeInMillis());

        WeightTrackerDao.deleteAll();
        // The new weight tracker row id is put on details before details is inserted, which links
        // the two records; the id is narrowed to int.
        long rowId = WeightTrackerDao.insert(stats);
        details.setDurationSec((int) rowId);

        UserDetailsDao.deleteAll();
        UserDetailsDao.insert(details);

        AppPreferences.putBoolean("user_created", true);
        AppPreferences.putBoolean("log_in_visited", true);
        // The water unit preference is set from the weight unit index as well, so both defaults
        // start with the same index.
        AppPreferences.putInt("default_weight_unit", details.intensity);
        AppPreferences.putInt("default_water_unit", details.intensity);
        AppPreferences.putInt("default_height_unit", details.pace);
        // Gender index 0 is saved as "M" and any other index as "F".
        AppPreferences.putString("common_value_3", details.getReps() == 0 ? "M" : "F");

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Two separate sleep alarm setups run here: the receiver's scheduler with this
        // AlarmManager, and the static method below in this class.
        ReminderRegisterReceiver.scheduleSleepReminder(this, manager);

        CreateUserActivity.scheduleSleepReminder(this);

        seedDefaultReminders();

        App.sendEvent("Create_Item", "Profile", "");
        startActivity(new Intent(this, SplashScreenActivity.class));
        // Finishing this screen means Back from the splash screen does not return to the form.
        finish();
    }

    /**
     * Each reminder type is seeded only when ReminderDao has no entries of that type, so existing
     * reminders are never duplicated or overwritten.
     */
    private static void seedDefaultReminders() {
        if (ReminderDao.getByType(3).size() == 0) {
            ArrayList<SleepSchedule> schedules = new ArrayList<>();
            SleepSchedule schedule;
            int index = 0;

            // Builds 13 type 3 entries for day values 9 through 21, and endHour counts up from 0
            // to 12 alongside them.
            for (int day = 9; day < 22; day++) {
                schedule = new SleepSchedule();
                schedule.setStartHour(3);
                schedule.setDayOfWeek(day);
                schedule.setEndHour(index++);
                schedule.setSnoozeCount(0);
                schedule.setInterval(-1);
                schedules.add(schedule);
            }

            ReminderDao.deleteByType(3, -1);
            ReminderDao.saveAll(schedules);
        }

        // A single type 1 entry is added, with the first and fourth of its seven day flags set.
        if (ReminderDao.getByType(1).size() == 0) {
            SleepSchedule schedule = new SleepSchedule();
            schedule.setStartHour(1);
            schedule.setDayOfWeek(12);
            schedule.setEndHour(1);
            schedule.setSnoozeCount(30);
            schedule.setDays(new boolean[]{true, false, false, true, false, false, false});
            schedule.setInterval(-1);

            ReminderDao.deleteByType(1, -1);
            ReminderDao.insert(schedule);
        }
    }

    /**
     * Besides the birth date, this also checks the weight range for the selected weight unit, so
     * the weight error can come from here.
     */
    private boolean validateDateOfBirth() {
        Calendar now = Calendar.getInstance();
        if (selectedDate.getTimeInMillis() > now.getTimeInMillis()) {
            dateOfBirthField.setError(getString(R.string.error_future_date_selected));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), dateOfBirthField);
            return false;
        }

        int age = AgeUtils.getAgeInYears(selectedDate.getTimeInMillis());
        // AgeUtils gives whole years, so a date entered as under five years ago is refused, while
        // the default of fifteen years back passes.
        if (age < 5) {
            dateOfBirthField.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), dateOfBirthField);
            return false;
        }

        if (!InputRangeValidator.isValidTarget(weightField, weightUnitSpinner)) {
            weightField.setError(getString(R.string.error_enter_valid_value));
            return false;
        }
        return true;
    }

    /**
     * Sets a daily repeating wakeup alarm at 20:00 of the current day; if that time has already
     * passed, the trigger lies in the past and AlarmManager treats it as due at once.
     */
    public static void scheduleSleepReminder(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);
        SleepPreferences sleepPreferences = new SleepPreferences(preferences);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Marks the sleep preferences as a first launch each time this method is called.
        sleepPreferences.setFirstLaunch(true);

        Intent intent = new Intent(context, SleepTrackerReceiver.class);
        // The string resource id serves only as the request code; since the same request code and
        // intent give the same PendingIntent, the cancel below removes an earlier alarm, so
        // repeated calls replace the alarm rather than adding another.
        PendingIntent sleepIntent = PendingIntent.getBroadcast(context, R.string.title_sleep, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(sleepIntent); // Cancel if any previous scheduled sleep
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sleepIntent);
    }

    /**
     * Binds all views and adapters, and starts with only the single height field visible, matching
     * the index 0 branch of createUser.
     */
    @Override
    public void onInit() {
        super.onInit();

        displayNameField = findViewById(R.id.display_name);
        dateOfBirthField = findViewById(R.id.date_of_birth);
        dateOfBirthView = findViewById(R.id.date_of_birth_view);
        weightField = findViewById(R.id.weight);
        heightField = findViewById(R.id.height);
        feetField = findViewById(R.id.feet);
        inchesField = findViewById(R.id.inches);
        genderSpinner = findViewById(R.id.gender);
        ageField = findViewById(R.id.age);
        weightUnitSpinner = findViewById(R.id.weight_unit);
        heightUnitSpinner = findViewById(R.id.height_unit);
        createButton = findViewById(R.id.create_user);

        ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this,
                R.array.gender, R.layout.row_simple_spinner_item);

        ArrayAdapter<CharSequence> weightAdapter = ArrayAdapter.createFromResource(this,
                R.array.weight_unit_2, R.layout.row_simple_spinner_item);

        genderSpinner.setAdapter(genderAdapter);
        weightUnitSpinner.setAdapter(weightAdapter);

        heightUnitSpinner.setEntries(R.array.height_unit_2);

        heightField.setVisibility(View.VISIBLE);
        feetField.setVisibility(View.GONE);
        inchesField.setVisibility(View.GONE);
    }

    @Override
    public void onLoad() {
        super.onLoad();

        try {
            // The name field is prefilled from the preference stored under "age"; this and the
            // photo lookup sit in a try block so a failure leaves the form empty instead of
            // stopping the screen.
            displayNameField.setText(AppPreferences.getString("age", ""));

            if (!TextInputUtils.isBlank(AppPreferences.getString("photo_uri", ""))) {
                Uri uri = Uri.parse(AppPreferences.getString("photo_uri", ""));
                ProfilePicDownloadTask task = new ProfilePicDownloadTask();
                // The download runs in the background and only sets photoUri when done, so a
                // profile created before it finishes is saved without the photo.
                task.execute(uri);
            }
        } catch (Exception e) {
            // Prefilling from saved values is best effort
        }

        // The default of fifteen years ago applies only when no date came from saved state, so a
        // date the user picked survives recreation.
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
            selectedDate.add(Calendar.YEAR, -15);
            String date = ChartFormatter.formatDate(selectedDate);
            dateOfBirthField.setText(date);

            int age = AgeUtils.getAgeInYears(selectedDate.getTimeInMillis());
            TextInputUtils.setIntText(ageField, age);
        }
        TextInputUtils.applyCjkInputMode(displayNameField, 1);
    }

    /**
     * Only the height unit spinner is handled; index 0 shows the single height field and any other
     * index shows feet and inches.
     */
    @Override
    public void onItemSelected(View view, int id) {
        if (view.getId() == R.id.height_unit) {
            if (id == 0) {
                heightField.setVisibility(View.VISIBLE);
                feetField.setVisibility(View.GONE);
                inchesField.setVisibility(View.GONE);
            } else {
                heightField.setVisibility(View.GONE);
                feetField.setVisibility(View.VISIBLE);
                inchesField.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An open dialog is closed first; before the login screen has been visited, Back opens
     * LoginActivity in a cleared new task instead of returning.
     */
    @Override
    public void onBackPressed() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        } else if (AppPreferences.getBoolean("log_in_visited", false)) {
            super.onBackPressed();

        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initialize(savedInstanceState, this);
        setContentView(R.layout.layout_create_user);
        setupToolbar(R.id.app_toolbar, R.string.title_create_user, true);
        getActivity().trackScreen("Create User");

        // The date is restored before onInit and onLoad run, so the null check in onLoad sees it
        // and keeps it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ss.key.selected_date")) {
                selectedDate = (Calendar) savedInstanceState.getSerializable("ss.key.selected_date");
            }
        }

        onInit();
        onLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tutorial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            // The dialog is kept in the inherited field so that onBackPressed can dismiss it.
            dialog = DialogBuilder.showAlert(this, getString(R.string.tutorial_create_profile_title), getString(R.string.tutorial_create_profile_content));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Saves the picked birth date under the key that onCreate reads back.
        state.putSerializable("ss.key.selected_date", selectedDate);
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onStart() {
        // Listeners are attached on every start through onRefresh, after onCreate has already
        // bound the views.
        super.onStart();
        onRefresh();
        onReady();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createUser();
            }
        });

        dateOfBirthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(getActivity(), selectedDate, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // ChartFormatter may return null, and only when it gives a date are the
                        // shown date and computed age updated.
                        selectedDate = ChartFormatter.createDate(year, monthOfYear, dayOfMonth);
                        if (selectedDate != null) {
                            String date = ChartFormatter.formatDate(selectedDate);
                            dateOfBirthField.setText(date);

                            int age = AgeUtils.getAgeInYears(selectedDate.getTimeInMillis());
                            TextInputUtils.setIntText(ageField, age);
                        }
                    }
                });
            }
        });

        heightUnitSpinner.setItemSelectedListener(this);
    }

    /**
     * Runs the download on a worker thread, and the inner class can reach the activity for its
     * cache directory and photoUri.
     */
    @SuppressLint("StaticFieldLeak")
    private class ProfilePicDownloadTask extends AsyncTask<Uri, Void, Void> {

        @Override
        protected Void doInBackground(Uri... uris) {
            InputStream input;

            try {
                // The saved URI is opened as a URL; any connection failure is printed and the task
                // ends without touching photoUri.
                URL url = new URL(uris[0].toString());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                input = connection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                try {
                    // Each download writes to the same cache file name, replacing any earlier
                    // profile picture.
                    final File file = new File(getCacheDir(), "ProfilePic.jpeg");
                    final OutputStream output = new FileOutputStream(file);

                    try {
                        // The copy buffer holds 4096 * 1024 = 4,194,304 bytes, and the loop writes
                        // each chunk until read returns -1.
                        final byte data[] = new byte[4096 * 1024];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.flush();

                        photoUri = Uri.fromFile(file);
                    } finally {
                        output.close();
                    }
                } finally {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
