package com.solvizo.healthmate.overview;

import static org.junit.Assert.*;
import static com.solvizo.healthmate.HealthMateActivityTest.*;

import android.view.View;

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
        // Only a test puts the app in the paid state.
        AppPreferences.putBoolean("app_value_1", true);
        locked.onSetupViews();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, locked.overviewList.getVisibility());
    }
}
