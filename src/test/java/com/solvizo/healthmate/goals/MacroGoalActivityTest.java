/*
 * Tests that MacroGoalActivity saves a macro split, together with its grams, only when the fat,
 * carb and protein percentages add up to 100. The first try of 30 + 40 + 25 = 95 saves no goal and
 * keeps the screen open. Raising protein to 30 makes 100, and the saved goal of type 4 is read
 * back from its JSON label as Nutrition.
 */
package com.solvizo.healthmate.goals;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.google.gson.Gson;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.model.goal.Nutrition;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MacroGoalActivityTest {

    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    /**
     * Writes the number as text into the view with that id.
     */
    private static void type(MacroGoalActivity activity, int id, int value) {
        ((TextView) activity.findViewById(id)).setText(String.valueOf(value));
    }

    @Test
    public void savesASplitOfAHundredWithItsGramsAndRefusesAnyOther() {
        WeightTrackerFragmentTest.user();
        MacroGoalActivity activity = Robolectric.setupActivity(MacroGoalActivity.class);
        type(activity, R.id.calories, 2000);
        type(activity, R.id.fat, 30);
        type(activity, R.id.carb, 40);
        type(activity, R.id.protein, 25);
        activity.findViewById(R.id.add_goal).performClick();
        assertTrue(GoalDao.getAll().isEmpty());
        assertFalse(activity.isFinishing());

        type(activity, R.id.protein, 30);
        activity.findViewById(R.id.add_goal).performClick();
        Nutrition saved = new Gson().fromJson(GoalDao.getLatestGoal(4, System.currentTimeMillis()).getLabel(), Nutrition.class);
        assertEquals(2000, saved.getCalories());
        assertEquals(30, saved.getFat());
        // Grams follow 9 kcal per gram of fat and 4 kcal per gram of carb and of protein: 2000 ×
        // 0.30 / 9 = 66.7, 2000 × 0.40 / 4 = 200 and 2000 × 0.30 / 4 = 150.
        assertEquals(66.7f, saved.getFatGm(), 0.01f);
        assertEquals(200f, saved.getCarbGm(), 0.01f);
        assertEquals(150f, saved.getProteinGm(), 0.01f);
        assertTrue(activity.isFinishing());
    }
}
