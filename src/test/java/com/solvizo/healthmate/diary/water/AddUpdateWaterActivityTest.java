package com.solvizo.healthmate.diary.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.BodyMeasurement;

import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.model2.ExerciseStats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddUpdateWaterActivityTest {

    @Before
    public void user() {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        ExerciseStats s = new ExerciseStats();
        s.setName("A");
        s.setDateOfBirth(born.getTimeInMillis());
        s.setWeight(70f);
        s.setHeight(175f);
        UserDetailsDao.insert(s);
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private AddUpdateWaterActivity open() {
        // The diary opens it with the day under intent_date.
        Intent intent = new Intent().putExtra("intent_date", Calendar.getInstance());
        return Robolectric.buildActivity(AddUpdateWaterActivity.class, intent).setup().get();
    }

    @Test
    public void containersAddToTheDayAndASecondVisitEditsTheSameRow() {
        AddUpdateWaterActivity activity = open();
        activity.findViewById(R.id.container2).performClick();
        activity.findViewById(R.id.container2).performClick();
        activity.findViewById(R.id.add_update_water).performClick();
        BodyMeasurement day = WaterIntakeDao.findByDate(System.currentTimeMillis());
        assertEquals(0.7f, day.getHeight(), 0.001f);
        assertEquals(0, day.getRepeats());
        // With no water goal set, the goal is the one computed from the profile's 70 kg.
        assertEquals(2.2818f, day.getWaist(), 0.001f);
        assertTrue(activity.isFinishing());

        activity = open();
        InputText intake = activity.findViewById(R.id.water_intake);
        assertEquals(0.7f, Float.parseFloat(intake.getText().toString()), 0.001f);
        intake.setText("1.5");
        activity.findViewById(R.id.add_update_water).performClick();
        assertEquals(1, WaterIntakeDao.getAll().size());
        assertEquals(1.5f, WaterIntakeDao.findByDate(System.currentTimeMillis()).getHeight(), 0.001f);
    }

    @Test
    public void anEmptyAmountSavesNothingAndContainersOpenTheirSettings() {
        AddUpdateWaterActivity activity = open();
        activity.findViewById(R.id.add_update_water).performClick();
        assertNotNull(((InputText) activity.findViewById(R.id.water_intake)).getError());
        assertNull(WaterIntakeDao.findByDate(System.currentTimeMillis()));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.update_containers).performClick();
        assertEquals(UpdateWaterContainerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
