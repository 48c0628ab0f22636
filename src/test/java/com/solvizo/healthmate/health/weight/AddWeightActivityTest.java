/*
 * Covers saving a new weight in AddWeightActivity. setUp stores the onboarding profile (175 cm, 70
 * kg) and one 70 kg row, so row counts start at 1. add() follows the user path: pick a weight on
 * the scale, choose the first tag in the tag dialog, then tap save. The tests then read
 * WeightTrackerDao, UserDetailsDao and GoalDao to check what a save wrote, or that a refused value
 * wrote nothing.
 */
package com.solvizo.healthmate.health.weight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import app.prefs.AppPreferences;
import com.android.droidinfinity.commonutilities.widgets.advanced.ScaleView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.ui.tags.TagDialogsTest;
import com.solvizo.healthmate.model2.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddWeightActivityTest {

    @Before
    public void setUp() {
        WeightTrackerFragmentTest.user();
        // The seed row is dated at 1000 ms, long before now, so a row saved during a test is the
        // later one.
        WeightTrackerDao.insert(WeightTrackerFragmentTest.row(70f, 1000L));
    }

    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    /** Started as the weight tracker's button starts it; the weight picked on the scale, then saved. */
    private static AddWeightActivity add(float kg) {
        // Started without extras, which is how the add button starts it.
        AddWeightActivity activity = Robolectric.setupActivity(AddWeightActivity.class);
        ((ScaleView) activity.findViewById(R.id.weight_scale)).dispatchValue(kg);
        // The placeholder opens the tag dialog, where the first grid cell is picked and accepted;
        // the saved tags must then contain a "label" key.
        activity.findViewById(R.id.placeholder).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        TagDialogsTest.grid(tags).getChildAt(0).performClick();
        tags.findViewById(R.id.button_accept).performClick();
        activity.findViewById(R.id.add_weight).performClick();
        return activity;
    }

    @Test
    public void savesTheWeightWithBmiUpdatesTheUserAndMarksTheGoalReached() {
        // A goal of type 1 whose c is 69 and whose f is one day after now. The test expects saving
        // 68.5 kg to mark it achieved.
        WeightTrackerFragmentTest.goal(1, "{\"c\":69,\"f\":" + (System.currentTimeMillis() + 86400000L) + "}");
        AppPreferences.putBoolean("weight_goal_set", true);

        AddWeightActivity activity = add(68.5f);
        MealEntry2 saved = WeightTrackerDao.getLatest();
        // Two rows: the seed and the new one. The BMI uses the profile's 175 cm: 68.5 / 3.0625 ≈
        // 22.37.
        assertEquals(2, WeightTrackerDao.getCount());
        assertEquals(68.5f, saved.getWeight(), 0.01f);
        assertTrue(saved.getTags(), saved.getTags().contains("\"label\""));
        assertEquals(68.5f / (1.75f * 1.75f), saved.getBmi(), 0.05f);
        assertEquals(68.5f, UserDetailsDao.getUserDetails().getWeight(), 0.01f);
        assertEquals(saved.getCount(), UserDetailsDao.getUserDetails().getDurationSec());
        assertTrue(GoalDao.getAll().get(0).isAchieved());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The achievement stays up until it is dismissed, and then the screen closes.
        assertFalse(activity.isFinishing());
        // Dismissing the achievement dialog and idling the looper lets the pending finish run.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingKilogramsWhenPoundsAreTheDefaultConvertsTheWeight() {
        // Default unit 1 makes the scale read in pounds. Spinner position 0 switches to kilograms,
        // so 154.3 lb ≈ 154.3 × 0.4536 ≈ 69.99 kg must be saved with unit 0.
        AppPreferences.putInt("default_weight_unit", 1);
        AddWeightActivity activity = Robolectric.setupActivity(AddWeightActivity.class);
        ((ScaleView) activity.findViewById(R.id.weight_scale)).dispatchValue(154.3f);
        ((Spinner) activity.findViewById(R.id.new_weight_unit)).onItemClick(null, null, 0, 0);
        activity.findViewById(R.id.add_weight).performClick();
        assertEquals(70f, WeightTrackerDao.getLatest().getWeight(), 0.1f);
        assertEquals(0, WeightTrackerDao.getLatest().getUnit());
    }

    @Test
    public void aWeightOutOfRangeShowsTheErrorAndSavesNothing() {
        // 12 kg is refused: the count stays at the seed's 1, the field shows
        // error_enter_valid_value and the screen stays open.
        AddWeightActivity activity = add(12f);
        assertEquals(1, WeightTrackerDao.getCount());
        assertEquals(activity.getString(R.string.error_enter_valid_value),
                ((TextView) activity.findViewById(R.id.new_weight)).getError().toString());
        assertFalse(activity.isFinishing());
    }
}
