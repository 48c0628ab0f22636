package com.solvizo.healthmate.goals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.widgets.advanced.ScaleView;
import com.google.gson.Gson;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.model.goal.Nutrition;
import com.solvizo.healthmate.model.goal.WeightGoal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeightGoalActivityTest {

    @Before
    public void setUp() {
        WeightTrackerFragmentTest.user();
        WeightTrackerDao.insert(WeightTrackerFragmentTest.row(70f, 1000L));
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /** Started as GoalsFragment's menu starts it: intent_type 1 for loss, 2 for gain. */
    private static WeightGoalActivity start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightGoalActivity.class);
        if (type > 0) intent.putExtra("intent_type", type);
        return Robolectric.buildActivity(WeightGoalActivity.class, intent).setup().get();
    }

    private static void pick(WeightGoalActivity activity, float goal) {
        ((ScaleView) activity.findViewById(R.id.weight_scale)).dispatchValue(goal);
        activity.findViewById(R.id.add_goal).performClick();
    }

    @Test
    public void savesALossGoalWithItsCaloriesAndCanDeleteIt() {
        WeightGoalActivity activity = start(1);
        pick(activity, 67f);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();

        assertTrue(AppPreferences.getBoolean("weight_goal_set", false));
        assertEquals(1, AppPreferences.getInt("weight_goal_type", 0));
        WeightGoal goal = new Gson().fromJson(GoalDao.getLatestGoal(1, System.currentTimeMillis()).getLabel(), WeightGoal.class);
        assertEquals(67f, goal.getGoalWeight(), 0.01f);
        assertEquals(70f, goal.getStartingWeight(), 0.01f);
        Nutrition macros = new Gson().fromJson(GoalDao.getLatestGoal(4, System.currentTimeMillis()).getLabel(), Nutrition.class);
        // upkeep at 67 kg (man of 29, 175 cm, sedentary) 1949 kcal, less 3 kg over 15 days at 3850 kcal a kg
        assertEquals(1949 - 3850 / 15 * 3, macros.getCalories());
        assertTrue(activity.isFinishing());

        activity = start(0);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        assertFalse(AppPreferences.getBoolean("weight_goal_set", true));
        assertEquals(1, GoalDao.getAll().size());
    }

    @Test
    public void aGainGoalBelowTheCurrentWeightIsRefused() {
        WeightGoalActivity activity = start(2);
        pick(activity, 68f);
        assertEquals(activity.getString(R.string.error_weight_gain_goal),
                ((TextView) activity.findViewById(R.id.goal_weight)).getError().toString());
        assertTrue(GoalDao.getAll().isEmpty());
        assertFalse(AppPreferences.getBoolean("weight_goal_set", false));
    }

    @Test
    public void aLossTooFastForTheDaysLeftIsRefused() {
        WeightGoalActivity activity = start(1);
        pick(activity, 62f);
        assertEquals(activity.getString(R.string.error_weight_goal_not_achievable),
                ((TextView) activity.findViewById(R.id.goal_weight)).getError().toString());
        assertTrue(GoalDao.getAll().isEmpty());
    }
}
