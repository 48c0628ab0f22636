/*
 * Exercises the overview's day pager inside the main screen. page() turns a number of days back
 * into a pager position, moves there and returns that day's fragment. cards() lays today's list
 * out so its view holders exist, and text() reads one field from a card. tap() returns to the
 * overview and reports where a card leads. The test fills the database for today, sends the
 * "update_views" broadcast, then checks the card count, the shown values and each card's
 * destination; page() is reused by the other overview test.
 */
package com.solvizo.healthmate.overview;

import static org.junit.Assert.*;
import static com.solvizo.healthmate.HealthMateActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvizo.healthmate.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.model2.*;
import com.solvizo.healthmate.util.DateUtils;
import common.android.core.app.adapter.BasePagerAdapter;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** J8: the overview's day pager in the main screen, its cards and the refresh broadcast. */
@RunWith(RobolectricTestRunner.class)
public class OverviewFragment2Test {

    @Before
    public void user() {
        HealthMateActivityTest.signedUp();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Read once when the class loads, so every row inserted in a test shares one instant near the
     * current time.
     */
    static final long NOW = System.currentTimeMillis();

    static OverviewFragment page(HealthMateActivity main, int daysBack) {
        // The pager lives in the OverviewFragment2 held in the main screen's frame container.
        OverviewFragment2 overview = (OverviewFragment2) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 55);
        day.add(Calendar.DAY_OF_YEAR, -daysBack);
        // DateUtils.getDayOffset maps the calendar day, 23:55 on the date daysBack days before
        // today, to its pager position.
        int position = DateUtils.getDayOffset(day);
        // Passing false jumps without a smooth scroll; idling the looper then lets the adapter
        // create the page before it is fetched.
        overview.pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        return (OverviewFragment) ((BasePagerAdapter) overview.pager.getAdapter()).getFragmentAt(position);
    }

    static RecyclerView cards(HealthMateActivity main) {
        RecyclerView list = page(main, 0).overviewList;
        list.measure(0, 0);
        // A 5000-pixel-tall layout gives every card a view holder;
        // findViewHolderForAdapterPosition returns null for positions that were not laid out.
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String tap(HealthMateActivity main, int position) {
        // Each tap first reopens the overview, since an earlier tap may have switched the main
        // screen to another fragment.
        main.openMenu(R.id.navigation_overview);
        ShadowLooper.idleMainLooper();
        cards(main).findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // A card that starts an activity is reported by its short class name, where a leading dot
        // means it sits under the app package. Otherwise the result of shown(main) is returned,
        // which the asserts compare with fragment names.
        return next != null ? next.getComponent().getShortClassName() : shown(main);
    }

    @Test
    public void todaysCardsShowTheDatabaseOnUpdateViewsAndOpenTheirScreens() {
        HealthMateActivity main = open(null);
        // Before any row is inserted, four cards show.
        assertEquals(4, cards(main).getAdapter().getItemCount());
        MealEntry2 weight = new MealEntry2();
        weight.setWeight(68f);
        weight.setDate(NOW - 1000);
        WeightTrackerDao.insert(weight);
        BodyMeasurement water = new BodyMeasurement();
        water.setHeight(1.5f);
        water.setCreatedAt(NOW);
        WaterIntakeDao.insert(water);
        DetailedRecord food = new DetailedRecord();
        food.setTitle("Oats");
        food.setCreatedAt(NOW);
        food.setDuration(350f);
        FoodDiaryDao.insertFood(food);
        SessionProgress night = new SessionProgress();
        night.setEndTime(NOW);
        // Seven hours in milliseconds, expected as "07" in the hours field.
        night.setDuration(7 * 3600000L);
        SleepDao.insert(night);
        WorkoutRecord pulse = new WorkoutRecord();
        pulse.setDifficulty(72);
        pulse.setCreatedAt(NOW);
        HeartRateDao.insert2(pulse);
        // The cards are read again only after this broadcast is sent and the looper idled, so the
        // inserts above show up in the list.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("update_views"));
        ShadowLooper.idleMainLooper();

        RecyclerView list = cards(main);
        // Weight, water, calories eaten, calories burned, sleep, pulse.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("68", text(list, 0, R.id.weight));
        assertEquals("1.5", text(list, 1, R.id.water_logged));
        assertEquals("350", text(list, 2, R.id.calories));
        assertEquals("07", text(list, 4, R.id.hours));
        assertEquals("72", text(list, 5, R.id.heart_rate));

        assertEquals(".diary.water.AddUpdateWaterActivity", tap(main, 1));
        assertEquals(".health.sleep.UpdateSleepActivity", tap(main, 4));
        assertEquals("WeightTrackerFragment", tap(main, 0));
        assertEquals("DiaryFragment2", tap(main, 2));
        assertEquals("HeartRateFragment", tap(main, 5));
    }
}
