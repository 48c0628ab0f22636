/*
 * Checks the lock on past days in the overview pager. A day seven days back shows its list, while
 * eight days back hides it behind an empty state whose button opens the purchase screen. Setting
 * the premium preference and setting the page up again unlocks it. Pages come from
 * OverviewFragment2Test.page, so the same day-to-position mapping applies.
 */
package com.solvizo.healthmate.overview;

import static org.junit.Assert.*;
import static com.solvizo.healthmate.HealthMateActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import app.prefs.AppPreferences;
import com.solvizo.healthmate.*;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J8: days more than a week back stay behind Premium. */
@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentTest {

    @Before
    public void user() {
        HealthMateActivityTest.signedUp();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void daysMoreThanSevenBackNeedPremium() {
        HealthMateActivity main = open(null);
        assertEquals(View.VISIBLE, OverviewFragment2Test.page(main, 7).overviewList.getVisibility());
        OverviewFragment locked = OverviewFragment2Test.page(main, 8);
        assertNotEquals(View.VISIBLE, locked.overviewList.getVisibility());
        assertEquals(View.VISIBLE, locked.emptyState.getVisibility());
        // The message and the upgrade button are both looked up inside the empty-state view.
        assertEquals(main.getString(R.string.info_pro_past_days), ((TextView) locked.emptyState.findViewById(R.id.empty_state_text)).getText().toString());
        View upgrade = locked.emptyState.findViewById(R.id.empty_state_button);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        assertEquals("com.solvizo.health_mate.intent.PURCHASE_DETAIL", shadowOf(main).getNextStartedActivity().getAction());
        // Only a test puts the app in the paid state.
        AppPreferences.putBoolean("app_value_1", true);
        // The page is set up again by hand after the preference changes so it reads the new value,
        // and the looper is idled for the list to show.
        locked.onSetupViews();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, locked.overviewList.getVisibility());
    }
}
