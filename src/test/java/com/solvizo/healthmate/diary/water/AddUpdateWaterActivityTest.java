/*
 * Tests the water screen, which adds a day's intake from container buttons or typed litres, and
 * its link to the container settings. open() starts AddUpdateWaterActivity for the current day.
 * The first test saves once, then reopens and edits, checking that WaterIntakeDao keeps one row
 * for the day. A user profile is inserted first because the saved row also carries a goal computed
 * from the profile's weight.
 */
package com.solvizo.healthmate.diary.water;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.ExerciseStats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddUpdateWaterActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static AddUpdateWaterActivity open() {
        // The diary opens it with the day under intent_date.
        Intent intent = new Intent().putExtra("intent_date", Calendar.getInstance());
        return Robolectric.buildActivity(AddUpdateWaterActivity.class, intent).setup().get();
    }

    @Test
    public void containersAddToTheDayAndASecondVisitEditsTheSameRow() {
        ExerciseStats user = new ExerciseStats();
        user.setName("A");
        user.setWeight(70f);
        UserDetailsDao.insert(user);
        // Saving with nothing entered sets an error on the intake field and writes no row for
        // today.
        AddUpdateWaterActivity activity = open();
        activity.findViewById(R.id.add_update_water).performClick();
        assertNotNull(((TextView) activity.findViewById(R.id.water_intake)).getError());
        assertNull(WaterIntakeDao.findByDate(System.currentTimeMillis()));

        // Two presses of the second container give 0.7 L, so each press adds 0.35 L. The row
        // stores the amount in height and 0 in repeats.
        activity.findViewById(R.id.container2).performClick();
        activity.findViewById(R.id.container2).performClick();
        activity.findViewById(R.id.add_update_water).performClick();
        BodyMeasurement day = WaterIntakeDao.findByDate(System.currentTimeMillis());
        assertEquals(0.7f, day.getHeight(), 0.001f);
        assertEquals(0, day.getRepeats());
        // With no water goal set, the goal is the one computed from the profile's 70 kg.
        assertEquals(2.2818f, day.getWaist(), 0.001f);
        assertTrue(activity.isFinishing());

        // Reopening for the same day fills the field from the stored row. Saving 1.5 then replaces
        // the amount in that row instead of adding a second row.
        activity = open();
        TextView intake = activity.findViewById(R.id.water_intake);
        assertEquals("0.7", intake.getText().toString());
        intake.setText("1.5");
        activity.findViewById(R.id.add_update_water).performClick();
        assertEquals(1, WaterIntakeDao.getAll().size());
        assertEquals(1.5f, WaterIntakeDao.findByDate(System.currentTimeMillis()).getHeight(), 0.001f);
    }

    @Test
    public void theContainerButtonOpensTheContainerSettings() {
        AddUpdateWaterActivity activity = open();
        // The container button starts UpdateWaterContainerActivity without asking for a result.
        activity.findViewById(R.id.update_containers).performClick();
        assertEquals(UpdateWaterContainerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
