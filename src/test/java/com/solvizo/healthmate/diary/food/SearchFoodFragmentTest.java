package com.solvizo.healthmate.diary.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.model2.DetailedRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import local.foodserver.FoodServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFoodFragmentTest {

    FoodServer server;
    Calendar day = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        server = LocalFoodSite.start();
        FoodServer.uploads().clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    SearchFoodAndMealActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFoodAndMealActivity.class)
                .putExtra("intent_date", day).putExtra("meal_type", 1);
        SearchFoodAndMealActivity activity = Robolectric.buildActivity(SearchFoodAndMealActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static SearchFoodFragment fragment(SearchFoodAndMealActivity activity) {
        return (SearchFoodFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void foundFoodIsPostedToTheApiAndPickingItLogsItToTheDay() {
        SearchFoodAndMealActivity activity = open();
        activity.searchView.setQuery("apple", true);
        ShadowLooper.idleMainLooper();

        SearchFoodFragment fragment = fragment(activity);
        List<String> names = new ArrayList<>();
        for (DetailedRecord food : fragment.searchItems) names.add(food.getTitle());
        assertTrue(names.toString(), names.contains("Apple") && names.contains("Apple Pie") && names.size() == 2);
        assertEquals(1, FoodServer.uploads().size());
        assertTrue(FoodServer.uploads().get(0).contains("\"foodId\":\"apple-pie-2\""));

        LocalFoodSite.tapRow(fragment.searchResults, names.indexOf("Apple Pie"));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddFoodActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(5620, pick.getIntExtra("intent_type", 0));

        AddFoodActivity add = Robolectric.buildActivity(AddFoodActivity.class, pick).setup().get();
        add.addUpdateButton.performClick();
        assertTrue(add.isFinishing());

        List<DetailedRecord> diary = FoodDiaryDao.getEntries(day.getTimeInMillis());
        assertEquals(1, diary.size());
        assertEquals("Apple Pie", diary.get(0).getTitle());
        assertEquals(296f, diary.get(0).getDuration(), 0.01f);
        assertEquals(1f, diary.get(0).getWeight(), 0.01f);
        assertEquals(1, diary.get(0).getRepeats());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void queryWithoutMatchShowsTheEmptyState() {
        SearchFoodAndMealActivity activity = open();
        activity.searchView.setQuery("pizza", true);
        ShadowLooper.idleMainLooper();

        SearchFoodFragment fragment = fragment(activity);
        assertEquals(0, fragment.searchItems.size());
        TextView text = fragment.emptyState.findViewById(R.id.empty_state_text);
        assertEquals(activity.getString(R.string.error_no_search_results), text.getText().toString());
    }

    @Test
    public void spokenQueryIsSearched() {
        SearchFoodAndMealActivity activity = open();
        ArrayList<String> spoken = new ArrayList<>();
        spoken.add("banana");
        fragment(activity).onActivityResult(42, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, spoken));
        ShadowLooper.idleMainLooper();

        assertEquals("Banana", fragment(activity).searchItems.get(0).getTitle());
    }
}
