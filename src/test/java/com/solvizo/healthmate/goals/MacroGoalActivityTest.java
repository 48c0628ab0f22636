package com.solvizo.healthmate.goals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.model.goal.Nutrition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MacroGoalActivityTest {

    @Before
    public void setUp() {
        WeightTrackerFragmentTest.user();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static MacroGoalActivity type(int calories, int fat, int carb, int protein) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MacroGoalActivity.class);
        MacroGoalActivity activity = Robolectric.buildActivity(MacroGoalActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.calories)).setText(String.valueOf(calories));
        ((TextView) activity.findViewById(R.id.fat)).setText(String.valueOf(fat));
        ((TextView) activity.findViewById(R.id.carb)).setText(String.valueOf(carb));
        ((TextView) activity.findViewById(R.id.protein)).setText(String.valueOf(protein));
        activity.findViewById(R.id.add_goal).performClick();
        return activity;
    }

    @Test
    public void savesTheSplitWithItsGrams() {
        MacroGoalActivity activity = type(2000, 30, 40, 30);
        Nutrition saved = new Gson().fromJson(GoalDao.getLatestGoal(4, System.currentTimeMillis()).getLabel(), Nutrition.class);
        assertEquals(2000, saved.getCalories());
        assertEquals(30, saved.getFat());
        assertEquals(66.7f, saved.getFatGm(), 0.01f);
        assertEquals(200f, saved.getCarbGm(), 0.01f);
        assertEquals(150f, saved.getProteinGm(), 0.01f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSplitNotAddingUpToAHundredSavesNothing() {
        MacroGoalActivity activity = type(2000, 30, 40, 25);
        assertTrue(GoalDao.getAll().isEmpty());
        assertFalse(activity.isFinishing());
    }
}
