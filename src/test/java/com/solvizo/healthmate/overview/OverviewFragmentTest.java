package com.solvizo.healthmate.overview;

import static org.junit.Assert.*;

import android.view.View;

import app.prefs.AppPreferences;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J8: days more than a week back stay behind Premium. */
@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentTest {

    @Before
    public void user() {
        new OverviewFragment2Test().user();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void daysMoreThanSevenBackNeedPremium() {
        HealthMateActivity main = Robolectric.buildActivity(HealthMateActivity.class).setup().get();
        assertEquals(View.VISIBLE, OverviewFragment2Test.page(main, 7).overviewList.getVisibility());
        OverviewFragment locked = OverviewFragment2Test.page(main, 8);
        assertNotEquals(View.VISIBLE, locked.overviewList.getVisibility());
        assertEquals(View.VISIBLE, locked.emptyState.getVisibility());

        // Only a test puts the app in the paid state.
        AppPreferences.putBoolean("app_value_1", true);
        locked.onSetupViews();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, locked.overviewList.getVisibility());
    }
}
