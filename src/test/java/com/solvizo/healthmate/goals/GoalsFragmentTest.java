/*
 * Tests the goals tab of the main screen for a signed-up user with one weight entry of 71 at time
 * 1000. Each test stores a goal and sets its goal-set preference before the tab is opened through
 * HealthMateActivityTest.screen. The helpers row, goal and text come from
 * WeightTrackerFragmentTest. The first test checks which goal cards show and which goals the add
 * menu still offers. The second checks that a later weight entry past the goal replaces the weight
 * card with the achievement view.
 */
package com.solvizo.healthmate.goals;

import static com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.prefs.AppPreferences;
import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoalsFragmentTest {

    @Before
    public void setUp() {
        HealthMateActivityTest.signedUp();
        WeightTrackerDao.insert(row(71f, 1000L));
    }

    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    @Test
    public void showsTheGoalCardsAndOffersOnlyTheGoalsNotSet() {
        // A type-3 goal of 2.5 shows as 2.5 L on the water card, while the weight card stays
        // hidden.
        goal(3, "{\"a\":2.5}");
        AppPreferences.putBoolean("water_goal_set", true);
        GoalsFragment fragment = HealthMateActivityTest.screen(R.id.navigation_goals);
        View root = fragment.getView();
        assertEquals("2.5 L", text(root, R.id.goal_water_intake));
        assertEquals(View.VISIBLE, root.findViewById(R.id.water_goal_card).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.weight_goal_card).getVisibility());

        ViewGroup menu = root.findViewById(R.id.fab_menu);
        // Clicking the first child of the fab menu opens it. The water option is absent because
        // that goal is set, and weight_loss starts WeightGoalActivity with intent_type 1.
        menu.getChildAt(0).performClick();
        assertNull(menu.findViewById(R.id.water_intake));
        menu.findViewById(R.id.weight_loss).performClick();
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(WeightGoalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("intent_type", -1));
    }

    @Test
    public void aWeightGoalInProgressShowsItsCardAndAReachedOneTheAchievement() {
        // The f value is set one day past now. The card shows the stored 72 as the current weight
        // and 69 as the goal.
        goal(1, "{\"a\":72,\"c\":69,\"f\":" + (System.currentTimeMillis() + 86400000L) + "}");
        AppPreferences.putBoolean("weight_goal_set", true);
        View root = HealthMateActivityTest.<GoalsFragment>screen(R.id.navigation_goals).getView();
        assertEquals("72 kg", text(root, R.id.current_weight));
        assertEquals("69 kg", text(root, R.id.goal_weight));
        assertEquals(View.VISIBLE, root.findViewById(R.id.weight_goal_card).getVisibility());

        // An entry of 68.5 is later than the 71 from setUp and below the goal of 69, so the
        // reopened tab hides the weight card and shows the achievement view.
        WeightTrackerDao.insert(row(68.5f, 3000L));
        root = HealthMateActivityTest.<GoalsFragment>screen(R.id.navigation_goals).getView();
        assertEquals(View.GONE, root.findViewById(R.id.weight_goal_card).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.achievement_view).getVisibility());
    }
}
