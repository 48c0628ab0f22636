/*
 * Tests the add-reminder screen by setting its fields directly and clicking save. A meal reminder
 * is stored with its time and arms an alarm to the reminder receiver. Choosing water stores a set
 * of water reminders that keep the chosen days. Saving with no day selected, or saving a second
 * reminder of the same type, is refused.
 */
package com.solvizo.healthmate.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.SleepSchedule;
import com.solvizo.healthmate.receiver.ReminderActionReceiver;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AddReminderActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Builds and fully sets up the screen with an empty intent.
     */
    private static AddReminderActivity open() {
        return Robolectric.buildActivity(AddReminderActivity.class, new Intent()).setup().get();
    }

    @Test
    public void savesAMealReminderAndArmsItsAlarm() {
        AddReminderActivity activity = open();
        // Type position 1 is saved as type 2 (meal), and meal position 3 as item 3, as the lookup
        // below shows.
        activity.typeSpinner.onItemClick(null, null, 1, 1);
        activity.mealTypeSpinner.onItemClick(null, null, 3, 3);
        // Hour and minute are set on the fields directly instead of through a time picker.
        activity.hour = 23;
        activity.minute = 59;
        activity.findViewById(R.id.add_record).performClick();

        SleepSchedule saved = ReminderDao.getByTypeAndItem(2, 3).get(0);
        // 23:59 in minutes is 23 * 60 + 59 = 1439, compared against the stored hour and minute.
        assertEquals(23 * 60 + 59, saved.getHour() * 60 + saved.getMinute());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent armed = shadowOf(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ReminderActionReceiver.class.getName(), armed.getComponent().getClassName());
        // The armed alarm carries the saved minute back to the receiver.
        assertEquals(59, armed.getIntExtra("alarm_minute", -1));
    }

    @Test
    public void waterRemindersKeepTheChosenDays() {
        AddReminderActivity activity = open();
        // Type position 2 selects water, which is stored as type 3.
        activity.typeSpinner.onItemClick(null, null, 2, 2);
        // Clearing day 0 before saving checks that the chosen days reach each stored row.
        activity.repeatingDays[0] = false;
        activity.findViewById(R.id.add_record).performClick();
        // One save stores 13 water reminder rows.
        assertEquals(13, ReminderDao.getByType(3).size());
        assertFalse(ReminderDao.getByType(3).get(0).getDays()[0]);
    }

    @Test
    public void noDayOrADuplicateSavesNothing() {
        AddReminderActivity activity = open();
        activity.hour = 8;
        // The days start all checked, as the water test clearing one shows. Tapping all seven in
        // the picker therefore unchecks every day before confirming.
        activity.findViewById(R.id.repeat_view).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog days = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 7; i++)
            shadowOf(days.getListView()).performItemClick(i);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.add_record).performClick();
        // With no day chosen, the save sets an error on the repeat field and stores nothing.
        assertNotNull(activity.repeatInput.getError());
        assertEquals(0, ReminderDao.getAll().size());

        // Checking one day lets the save go through at 08:00 with the default type 1.
        activity.repeatingDays[1] = true;
        activity.findViewById(R.id.add_record).performClick();
        // A second screen saving the same type at 09:00 is refused. It stays open, and the stored
        // hour remains 8.
        AddReminderActivity again = open();
        again.hour = 9;
        again.findViewById(R.id.add_record).performClick();
        assertFalse(again.isFinishing());
        assertEquals(8, ReminderDao.getByType(1).get(0).getHour());
    }
}
