package com.solvizo.healthmate.health.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.widgets.advanced.ScaleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model2.SessionRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddWeightActivityTest {

    @Before
    public void setUp() {
        WeightTrackerFragmentTest.user();
        WeightTrackerDao.insert(WeightTrackerFragmentTest.row(70f, 1000L));
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static AddWeightActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddWeightActivity.class);
        return Robolectric.buildActivity(AddWeightActivity.class, intent).setup().get();
    }

    /** A loss goal of 69 kg, two weeks ahead, as WeightGoalActivity stores it. */
    static void lossGoal() {
        SessionRecord goal = new SessionRecord();
        goal.setCount(1);
        goal.setTimestamp(2000L);
        goal.setLabel("{\"a\":70,\"c\":69,\"d\":0,\"f\":" + (System.currentTimeMillis() + 14 * 86400000L) + "}");
        GoalDao.insertGoal(goal);
        AppPreferences.putBoolean("weight_goal_set", true);
        AppPreferences.putInt("weight_goal_type", 1);
    }

    @Test
    public void savesThePickedWeightWithBmiUpdatesTheUserAndMarksTheGoalReached() {
        lossGoal();
        AddWeightActivity activity = start();
        ((ScaleView) activity.findViewById(R.id.weight_scale)).dispatchValue(68.5f);
        activity.findViewById(R.id.add_weight).performClick();

        assertEquals(2, WeightTrackerDao.getCount());
        MealEntry2 saved = WeightTrackerDao.getLatest();
        assertEquals(68.5f, saved.getWeight(), 0.01f);
        assertEquals(68.5f / (1.75f * 1.75f), saved.getBmi(), 0.05f);
        assertEquals(68.5f, UserDetailsDao.getUserDetails().getWeight(), 0.01f);
        assertEquals(saved.getCount(), UserDetailsDao.getUserDetails().getDurationSec());
        assertTrue(GoalDao.getAll().get(0).isAchieved());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aWeightOutOfRangeShowsTheErrorAndSavesNothing() {
        AddWeightActivity activity = start();
        ((ScaleView) activity.findViewById(R.id.weight_scale)).dispatchValue(12f);
        activity.findViewById(R.id.add_weight).performClick();

        assertEquals(1, WeightTrackerDao.getCount());
        assertEquals(activity.getString(R.string.error_enter_valid_value),
                ((TextView) activity.findViewById(R.id.new_weight)).getError().toString());
        assertFalse(activity.isFinishing());
    }
}
