/*
 * Drives the diary screen of a signed-up user under Robolectric. todaysList reaches the pager's
 * page for the selected date, and its list is laid out so view holders exist. Taps and menu
 * actions are checked through the activities they start, the dialogs they show and the rows they
 * leave in the DAOs.
 */
package com.solvizo.healthmate.diary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.diary.activity.UpdateUserActivityActivity;
import com.solvizo.healthmate.diary.water.AddUpdateWaterActivity;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import app.share.IntentPickerDialog;

import common.android.core.app.adapter.BasePagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class DiaryFragment2Test {

    @Before
    public void user() {
        HealthMateActivityTest.signedUp();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Polls up to 100 rounds, each sleeping 20 ms of real time and then advancing the main looper
     * by 100 ms, until the page at the selected date's position has a diary_list with an adapter.
     * If the rounds run out first, the result can be null or adapterless, and the caller fails on
     * first use.
     */
    private static RecyclerView todaysList(DiaryFragment2 diary) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            BasePagerAdapter pages = (BasePagerAdapter) ((ViewPager) diary.getView().findViewById(R.id.sliding_pager)).getAdapter();
            // The page fragment and its view may be missing on early rounds, so both are checked
            // before the list is read.
            DiaryFragment day = (DiaryFragment) pages.getRegisteredFragment(DateUtils.getPosition(diary.selectedDate));
            list = day == null || day.getView() == null ? null : (RecyclerView) day.getView().findViewById(R.id.diary_list);
        }
        return list;
    }

    @Test
    public void todaysPageShowsTheDaysWaterAndItsCardOpensTheWaterScreen() throws Exception {
        BodyMeasurement water = new BodyMeasurement();
        // The water amount is stored through setHeight, and the card is expected to show it as
        // 0.7.
        water.setHeight(0.7f);
        water.setCreatedAt(System.currentTimeMillis());
        WaterIntakeDao.insert(water);

        DiaryFragment2 diary = HealthMateActivityTest.screen(R.id.navigation_diary);
        RecyclerView list = todaysList(diary);
        // Summary, water, four meals and activities.
        assertEquals(7, list.getAdapter().getItemCount());
        // A 1080 by 10000 pixel layout is tall enough to bind all seven rows, so
        // findViewHolderForAdapterPosition returns holders for positions 1, 4 and 5 instead of
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        RecyclerView.ViewHolder waterCard = list.findViewHolderForAdapterPosition(1);
        assertEquals("0.7", ((TextView) waterCard.itemView.findViewById(R.id.water_logged)).getText().toString());
        // Meal slot 2 is snacks, 3 dinner.
        assertEquals("Snacks", ((TextView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.meal_type)).getText().toString());
        assertEquals("Dinner", ((TextView) list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.meal_type)).getText().toString());

        // Clicking the water card must start AddUpdateWaterActivity with the selected day under
        // intent_date.
        waterCard.itemView.performClick();
        Intent next = shadowOf(diary.getActivity()).getNextStartedActivity();
        assertEquals(AddUpdateWaterActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("intent_date"));
    }

    /**
     * Passes the toolbar's quick-calories item straight to onOptionsItemSelected and idles the
     * main looper so the dialog is shown. It then types the value and presses add_food on whatever
     * dialog the base activity's field holds.
     */
    private static void quickCalories(DiaryFragment2 diary, String calories) {
        MenuItem item = ((ActionMenuView) diary.getActivity().findViewById(R.id.action_view)).getMenu().findItem(R.id.action_quick_calories);
        diary.onOptionsItemSelected(item);
        ShadowLooper.idleMainLooper();
        ((TextView) diary.getBaseActivity().dialog.findViewById(R.id.calories)).setText(calories);
        diary.getBaseActivity().dialog.findViewById(R.id.add_food).performClick();
    }

    @Test
    public void quickCaloriesRefuseAnEmptyValueThenAddOneEntryAndMergeTheNextIntoIt() {
        DiaryFragment2 diary = HealthMateActivityTest.screen(R.id.navigation_diary);
        // The empty value must set an error on the field and store nothing; then 200 and 150 are
        // expected to merge into one quick-calories row of 350 kcal with a servings count of 2,
        // one per add.
        quickCalories(diary, "");
        assertNotNull(((TextView) diary.getBaseActivity().dialog.findViewById(R.id.calories)).getError());
        assertEquals(0, FoodDiaryDao.getByDate(System.currentTimeMillis()).size());
        quickCalories(diary, "200");
        quickCalories(diary, "150");
        List<DetailedRecord> foods = FoodDiaryDao.getByDate(System.currentTimeMillis());
        assertEquals(1, foods.size());
        assertEquals(diary.getString(R.string.title_quick_calories), foods.get(0).getName());
        assertEquals(350f, foods.get(0).getDuration(), 0f);
        assertEquals(2f, foods.get(0).getServings(), 0f);
    }

    /** The activities card, laid out with its rows. */
    private static View activityCard(DiaryFragment2 diary) throws InterruptedException {
        // Position 6 is the activities card; its inner activity_list is measured and laid out on
        // its own so its first row has a view that a touch can reach.
        RecyclerView list = todaysList(diary);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        View card = list.findViewHolderForAdapterPosition(6).itemView;
        card.findViewById(R.id.activity_list).measure(0, 0);
        card.findViewById(R.id.activity_list).layout(0, 0, 1080, 1000);
        return card;
    }

    @Test
    public void aRenamedActivityShowsOnItsCardWhoseShareTextGivesTheDaysActivityTotal() throws Exception {
        ExerciseRecord walk = new ExerciseRecord(0, "Walk", 0f, 0, "walk");
        walk.setCompleted(true);
        walk.setRepeats(30);
        // The 300 set through setSets is the kcal figure the share text totals for the day.
        walk.setSets(300);
        walk.setCreatedAt(System.currentTimeMillis());
        ActivityDao.insertActivity(walk);
        DiaryFragment2 diary = HealthMateActivityTest.screen(R.id.navigation_diary);
        View card = activityCard(diary);
        // Share opens an IntentPickerDialog under the tag intent_picker, and its share_content
        // argument carries the day's burned total followed by a store link on a second line.
        card.findViewById(R.id.share).performClick();
        ShadowLooper.idleMainLooper();
        IntentPickerDialog share = (IntentPickerDialog) diary.getChildFragmentManager().findFragmentByTag("intent_picker");
        assertEquals("My activities today: 300 kcal burned\nmarket://details?id=com.solvizo.healthmate", share.getArguments().getString("share_content"));

        RecyclerView rows = card.findViewById(R.id.activity_list);
        long t = SystemClock.uptimeMillis();
        // A down and an up 20 ms apart at (10, 10) form a tap on the first row, which is expected
        // to start the edit screen for a result.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent edit = shadowOf(diary.getActivity()).getNextStartedActivityForResult().intent;
        // The edit screen is built from that same intent, renamed and saved. receiveResult then
        // delivers RESULT_OK to the diary's activity, and the card is laid out again before row 0
        // is read.
        UpdateUserActivityActivity update = Robolectric.buildActivity(UpdateUserActivityActivity.class, edit).setup().get();
        ((TextView) update.findViewById(R.id.activity_name)).setText("Evening walk");
        update.findViewById(R.id.add_update_activity).performClick();
        shadowOf(diary.getActivity()).receiveResult(edit, Activity.RESULT_OK, null);
        rows = activityCard(diary).findViewById(R.id.activity_list);
        assertEquals("Evening walk", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activity_name)).getText().toString());
    }
}
