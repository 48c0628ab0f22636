/*
 * Drives the weight goal screen against a profile and one 70 kg weight row. Saving a loss goal is
 * confirmed in a dialog and stores the weight goal as type 1 with its starting weight. It also
 * stores a type 4 nutrition goal whose calories follow from the goal. Opening the screen without a
 * type shows the saved goal, whose delete clears the goal flag. A gain goal below the current
 * weight is refused before anything is stored.
 */
package com.solvizo.healthmate.goals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.prefs.AppPreferences;
import com.android.droidinfinity.commonutilities.widgets.advanced.ScaleView;
import com.google.gson.Gson;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.model.goal.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeightGoalActivityTest {

    @Before
    public void setUp() {
        WeightTrackerFragmentTest.user();
        // The weight row of 70 at time 1000 is the current weight that every goal here is measured
        // from.
        WeightTrackerDao.insert(WeightTrackerFragmentTest.row(70f, 1000L));
    }

    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    /** Started as GoalsFragment starts it (intent_type 1 loss, 2 gain, none to view), a goal above 0 picked on the scale. */
    private static WeightGoalActivity start(int type, float goal) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightGoalActivity.class);
        if (type > 0) intent.putExtra("intent_type", type);
        WeightGoalActivity activity = Robolectric.buildActivity(WeightGoalActivity.class, intent).setup().get();
        // Without a type the screen only shows the saved goal, so neither the scale nor the add
        // button is used.
        if (type == 0) return activity;
        // A goal of 0 leaves the scale at the value the screen offers; any other value is
        // dispatched to the scale first.
        if (goal > 0) ((ScaleView) activity.findViewById(R.id.weight_scale)).dispatchValue(goal);
        activity.findViewById(R.id.add_goal).performClick();
        return activity;
    }

    /**
     * Reads the newest goal of the given type at the current time and parses its JSON label into
     * c.
     */
    private static <T> T goal(int type, Class<T> c) {
        return new Gson().fromJson(GoalDao.getLatestGoal(type, System.currentTimeMillis()).getLabel(), c);
    }

    @Test
    public void savesTheOfferedLossGoalWithItsCaloriesAndCanDeleteIt() {
        // The scale is not moved: the goal offered, 3 kg below the current weight.
        WeightGoalActivity activity = start(1, 0);
        // Saving a loss goal first asks for confirmation in a dialog, which is accepted here.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        assertTrue(AppPreferences.getBoolean("weight_goal_set", false));
        assertEquals(1, AppPreferences.getInt("weight_goal_type", 0));
        assertEquals(67f, goal(1, WeightGoal.class).getGoalWeight(), 0.01f);
        assertEquals(70f, goal(1, WeightGoal.class).getStartingWeight(), 0.01f);
        // upkeep at 67 kg 1949 kcal, less 3 kg over 15 days at 3850 kcal a kg
        assertEquals(1949 - 3850 / 15 * 3, goal(4, Nutrition.class).getCalories());
        assertTrue(activity.isFinishing());

        // The view mode screen offers delete from its menu, and the delete is confirmed in a
        // dialog.
        shadowOf(start(0, 0)).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        assertFalse(AppPreferences.getBoolean("weight_goal_set", true));
        // Both a type 1 and a type 4 goal were read above; after the delete exactly one goal row
        // remains.
        assertEquals(1, GoalDao.getAll().size());
    }

    @Test
    public void aGainGoalBelowTheCurrentWeightIsRefused() {
        // 68 is below the 70 row from setUp, so the gain goal fails with an error on the goal
        // weight field.
        WeightGoalActivity activity = start(2, 68f);
        assertEquals(activity.getString(R.string.error_weight_gain_goal),
                ((TextView) activity.findViewById(R.id.goal_weight)).getError().toString());
        assertTrue(GoalDao.getAll().isEmpty());
    }
}
