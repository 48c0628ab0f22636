/*
 * Drives the water goal screen over the profile that WeightTrackerFragmentTest.user() stores. It
 * checks the daily amount offered from the weight, then checks that zero is refused with nothing
 * stored. It then checks that a typed amount is saved as a type 3 goal whose label is a WaterLog
 * in JSON, that the goal flag is set and that the screen closes.
 */
package com.solvizo.healthmate.goals;

import static org.junit.Assert.*;

import android.widget.TextView;

import app.prefs.AppPreferences;
import com.google.gson.Gson;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.model.goal.WaterLog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterGoalActivityTest {

    /**
     * Runs after each test so that the next test starts with the database closed.
     */
    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    @Test
    public void suggestsTheGoalFromTheWeightRefusesZeroAndSavesTheTypedOne() {
        WeightTrackerFragmentTest.user();
        WaterGoalActivity activity = Robolectric.setupActivity(WaterGoalActivity.class);
        TextView amount = activity.findViewById(R.id.goal_water_intake);
        // 70 kg is 154.3 lb: a cup of 0.236588 L for each 16 lb
        assertEquals(0.236588f * 154.32f / 16f, Float.parseFloat(amount.getText().toString()), 0.01f);

        amount.setText("0");
        activity.findViewById(R.id.add_goal).performClick();
        assertEquals(activity.getString(R.string.error_enter_valid_value), amount.getError().toString());
        // A refused amount keeps no goal row at all.
        assertTrue(GoalDao.getAll().isEmpty());

        amount.setText("3");
        activity.findViewById(R.id.add_goal).performClick();
        // Goals are read back by type, 3 for water, at the current time, and the label is parsed
        // from JSON into a WaterLog.
        WaterLog saved = new Gson().fromJson(GoalDao.getLatestGoal(3, System.currentTimeMillis()).getLabel(), WaterLog.class);
        assertEquals(3f, saved.getAmount(), 0f);
        assertEquals(0, saved.getUnit());
        assertTrue(AppPreferences.getBoolean("water_goal_set", false));
        assertTrue(activity.isFinishing());
    }
}
