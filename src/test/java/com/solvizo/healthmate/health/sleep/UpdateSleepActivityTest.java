/*
 * Opens UpdateSleepActivity directly with a stored night and checks three things: what a save
 * writes to SleepDao and ActivityDao, how a start time after the end is refused, and how a camera
 * pulse measurement returns through MeasureHeartRateActivity. storedNight() must run before
 * open(), because the screen is handed the row as SleepDao reads it back. pickHour() is shared
 * with SleepFragmentTest, which uses it to change a night's end time through the same picker
 * dialog.
 */
package com.solvizo.healthmate.health.sleep;

import static com.solvizo.healthmate.health.sleep.SleepFragmentTest.HOUR;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.core.tips.ui.NumberPicker;
import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.selection.SmileyRatingView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.heart_rate.MeasureHeartRateActivity;
import com.solvizo.healthmate.health.heart_rate.MeasureHeartRateActivityTest;
import com.solvizo.healthmate.model2.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** J23: reviewing a night from the wake notification (intent_type 1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateSleepActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /** A stored night from 01:00 to 07:00 today and the Sleeping activity (type 4) logged for it. */
    private static SessionProgress storedNight() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 1);
        start.set(Calendar.MINUTE, 0);
        // A 6-hour night, plus a Sleeping record of 360 minutes dated at the wake time, start + 6
        // hours. The night is read back from getAll() so the screen gets the stored row rather
        // than the unsaved object; it is the only night, so index 0.
        SleepDao.insert(SleepFragmentTest.night(start.getTimeInMillis(), 6));
        ExerciseRecord sleeping = new ExerciseRecord();
        sleeping.setName("Sleeping");
        sleeping.setTypeId(4);
        sleeping.setDate(start.getTimeInMillis() + 6 * HOUR);
        sleeping.setMinutesPerformed(360);
        ActivityDao.insertActivity(sleeping);
        return SleepDao.getAll().get(0);
    }

    private static UpdateSleepActivity open(SessionProgress night) {
        // The extras match those the wake notification passes. setup() takes the activity through
        // create, start and resume before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateSleepActivity.class);
        intent.putExtra("intent_item", night);
        intent.putExtra("intent_type", 1);
        return Robolectric.buildActivity(UpdateSleepActivity.class, intent).setup().get();
    }

    /** Taps a time row and picks the hour in the time picker. */
    public static void pickHour(UpdateSleepActivity activity, int row, int hour) {
        // The tap opens a DialogFragment tagged DATE_TIME_PICKER. The looper is idled so that
        // fragment is added before it is looked up by tag.
        activity.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DATE_TIME_PICKER");
        ((NumberPicker) picker.getDialog().findViewById(R.id.hours)).setValueAndNotify(hour, true);
        // Only the hours wheel is changed before the positive button confirms the picked time.
        picker.getDialog().findViewById(R.id.positive_button).performClick();
    }

    @Test
    public void editedTimesMoodAndNotesAreSavedWithTheSleepingActivity() {
        UpdateSleepActivity activity = open(storedNight());
        // The end moves from 07:00 to 08:00, so the expected duration is 8 - 1 = 7 hours.
        pickHour(activity, R.id.end_time_container, 8);
        ((SmileyRatingView) activity.findViewById(R.id.smiley_rating)).setRating(4);
        ((InputText) activity.findViewById(R.id.notes)).setText("Slept well");
        activity.findViewById(R.id.update_sleep).performClick();

        // The test expects a score of 5 after a smiley rating of 4, and the notes stored as the
        // status. The Sleeping record is found by the night's end time, and its repeats is 7 * 60
        // = 420 minutes.
        SessionProgress saved = SleepDao.getAll().get(0);
        assertEquals(7 * HOUR, saved.getDuration());
        assertEquals(5, saved.getScore());
        assertEquals("Slept well", saved.getStatus());
        ExerciseRecord sleeping = ActivityDao.getByDate(saved.getEndedAt()).get(0);
        assertEquals(420, sleeping.getRepeats());
        assertEquals(517, sleeping.getSets());
        // RESULT_OK plus finishing is the pair that back() in the list tests depends on.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAfterEndShowsTheErrorAndSavesNothing() {
        UpdateSleepActivity activity = open(storedNight());
        // The start moves to 08:00, after the 07:00 end, so the save is refused. The snackbar
        // shows error_sleep_time, the stored duration stays at 6 hours and the screen stays open.
        pickHour(activity, R.id.start_time_container, 8);
        activity.findViewById(R.id.update_sleep).performClick();
        TextView message = activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_sleep_time), message.getText().toString());
        assertEquals(6 * HOUR, SleepDao.getAll().get(0).getDuration());
        assertFalse(activity.isFinishing());
    }

    /**
     * Instruments the same package as HeartRateMonitorTest, because the pulse is measured through
     * that package's code.
     */
    @Test
    @Config(instrumentedPackages = "com.solvizo.healthmate.health.heart_rate")
    public void takesARestingPulseThroughTheCamera() {
        // Set before the activity opens, so the screen reads it when it is created.
        AppPreferences.putInt("camera", 1);
        UpdateSleepActivity activity = open(storedNight());
        // action_add must start MeasureHeartRateActivity for a result with intent_type 1.
        // measure() runs that screen on the same intent, and the screen must end up finishing.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent measure = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MeasureHeartRateActivity.class.getName(), measure.getComponent().getClassName());
        assertEquals(1, measure.getIntExtra("intent_type", 0));
        MeasureHeartRateActivity pulse = MeasureHeartRateActivityTest.measure(measure);
        assertTrue(pulse.isFinishing());
        // The pulse screen's result code and intent are delivered back. The stored reading is
        // expected to be within 3 of 75 in the first HeartRateDao row's difficulty.
        shadowOf(activity).receiveResult(measure, shadowOf(pulse).getResultCode(), shadowOf(pulse).getResultIntent());
        assertEquals(75, HeartRateDao.getAll().get(0).getDifficulty(), 3);
    }
}
