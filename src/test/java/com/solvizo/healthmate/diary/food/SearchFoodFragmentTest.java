/*
 * Tests the search tab of SearchFoodAndMealActivity against the local food site. open() starts the
 * tab activity for the shared day with meal type 1 and idles the main looper, and fragment() takes
 * the first fragment, the search one. The first test submits a typed query, checks the results and
 * what FoodServer recorded as uploaded, then picks a result, saves it through AddFoodActivity and
 * checks the diary. The second test feeds a speech result into the fragment, then checks the empty
 * state for a query with no match.
 */
package com.solvizo.healthmate.diary.food;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.DetailedRecord;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

import local.foodserver.FoodServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFoodFragmentTest {

    @Rule
    public final LocalFoodSite site = new LocalFoodSite();
    Calendar day = Calendar.getInstance();

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    SearchFoodAndMealActivity open() {
        SearchFoodAndMealActivity activity = Robolectric.buildActivity(SearchFoodAndMealActivity.class,
                LocalFoodSite.intent(SearchFoodAndMealActivity.class, day, 1)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static SearchFoodFragment fragment(SearchFoodAndMealActivity activity) {
        return (SearchFoodFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void foundFoodIsPostedToTheApiAndPickingItLogsItToTheDay() {
        SearchFoodAndMealActivity activity = open();
        // Submitting the query starts the search, and idling the looper delivers the results into
        // searchItems.
        activity.searchView.setQuery("apple", true);
        ShadowLooper.idleMainLooper();

        SearchFoodFragment fragment = fragment(activity);
        List<String> names = new ArrayList<>();
        for (DetailedRecord food : fragment.searchItems) names.add(food.getTitle());
        assertEquals(2, names.size());
        assertTrue(names.contains("Apple"));
        // The search alone records one upload on the server, and its body holds the foodId
        // apple-pie-2.
        assertEquals(1, FoodServer.uploads().size());
        assertTrue(FoodServer.uploads().get(0).contains("\"foodId\":\"apple-pie-2\""));

        // The row is found by the title's index in searchItems, which the test takes to match its
        // list position.
        LocalFoodSite.tapRow(fragment.searchResults, names.indexOf("Apple Pie"));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddFoodActivity.class.getName(), pick.getComponent().getClassName());
        AddFoodActivity add = Robolectric.buildActivity(AddFoodActivity.class, pick).setup().get();
        add.addUpdateButton.performClick();

        List<DetailedRecord> diary = FoodDiaryDao.getEntries(day.getTimeInMillis());
        assertEquals(1, diary.size());
        assertEquals("Apple Pie", diary.get(0).getTitle());
        // The saved diary entry is a single serving of 296 calories.
        assertEquals(296f, diary.get(0).getDuration(), 0.01f);
        assertEquals(1, diary.get(0).getRepeats());
        // Handing the add screen's OK result back to the tab activity makes it finish.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spokenQueryIsSearchedAndAQueryWithoutMatchShowsTheEmptyState() {
        SearchFoodAndMealActivity activity = open();
        Intent speech = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("banana")));
        // The fragment's onActivityResult is called directly with RESULT_OK and an EXTRA_RESULTS
        // list holding one phrase, as a speech recogniser returns it. The phrase is then searched
        // like a typed query.
        fragment(activity).onActivityResult(42, Activity.RESULT_OK, speech);
        ShadowLooper.idleMainLooper();
        assertEquals("Banana", fragment(activity).searchItems.get(0).getTitle());

        activity.searchView.setQuery("pizza", true);
        ShadowLooper.idleMainLooper();
        // A query with no match shows the empty state with the error_no_search_results text.
        TextView text = fragment(activity).emptyState.findViewById(R.id.empty_state_text);
        assertEquals(activity.getString(R.string.error_no_search_results), text.getText().toString());
    }
}
