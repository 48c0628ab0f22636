package com.solvizo.healthmate.goals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.google.gson.Gson;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.model.goal.WaterLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaterGoalActivityTest {

    @Before
    public void setUp() {
        WeightTrackerFragmentTest.user();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static WaterGoalActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaterGoalActivity.class);
        return Robolectric.buildActivity(WaterGoalActivity.class, intent).setup().get();
    }

    @Test
    public void suggestsTheGoalFromTheWeightAndSavesTheTypedOne() {
        WaterGoalActivity activity = start();
        TextView amount = activity.findViewById(R.id.goal_water_intake);
        // 70 kg is 154.3 lb: 0.236588 L a cup, one cup for each 16 lb
        assertEquals(0.236588f * 154.32f / 16f, Float.parseFloat(amount.getText().toString()), 0.01f);

        amount.setText("3");
        activity.findViewById(R.id.add_goal).performClick();
        WaterLog saved = new Gson().fromJson(GoalDao.getLatestGoal(3, System.currentTimeMillis()).getLabel(), WaterLog.class);
        assertEquals(3f, saved.getAmount(), 0f);
        assertEquals(0, saved.getUnit());
        assertTrue(AppPreferences.getBoolean("water_goal_set", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyOrZeroAmountSavesNothing() {
        WaterGoalActivity activity = start();
        TextView amount = activity.findViewById(R.id.goal_water_intake);
        amount.setText("");
        activity.findViewById(R.id.add_goal).performClick();
        assertNotNull(amount.getError());
        amount.setText("0");
        activity.findViewById(R.id.add_goal).performClick();
        assertEquals(activity.getString(R.string.error_enter_valid_value), amount.getError().toString());
        assertTrue(GoalDao.getAll().isEmpty());
        assertFalse(AppPreferences.getBoolean("water_goal_set", false));
    }
}
