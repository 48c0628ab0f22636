package com.solvizo.healthmate.diary.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.activity.SearchActivityActivity;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.MealDao;
import com.solvizo.healthmate.model2.DetailedRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

import local.foodserver.FoodServer;

@RunWith(RobolectricTestRunner.class)
public class CreateMealActivityTest {

    FoodServer server;
    Calendar day = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        server = LocalFoodSite.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mealOfSearchedFoodsIsSavedLoggedLoggedAgainAndDeleted() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateMealActivity.class)
                .putExtra("intent_date", day).putExtra("meal_type", 3);
        CreateMealActivity create = Robolectric.buildActivity(CreateMealActivity.class, start).setup().get();
        create.findViewById(R.id.action_add_list).performClick();
        Intent toSearch = shadowOf(create).getNextStartedActivityForResult().intent;

        SearchFoodForMealActivity search = Robolectric.buildActivity(SearchFoodForMealActivity.class, toSearch).setup().get();
        search.searchView.setQuery("chicken", true);
        ShadowLooper.idleMainLooper();
        LocalFoodSite.tapRow(search.resultsList, 0);
        Intent toAdd = shadowOf(search).getNextStartedActivityForResult().intent;

        AddFoodForMealActivity add = Robolectric.buildActivity(AddFoodForMealActivity.class, toAdd).setup().get();
        add.servingsInput.setText("6");
        add.addUpdateButton.performClick();
        shadowOf(search).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue(search.isFinishing());
        shadowOf(create).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        create.mealName.setText("Lunch box");
        create.createButton.performClick();
        assertTrue(create.isFinishing());
        assertEquals(280f, MealDao.getAll().get(0).getCalories(), 0.01f);
        List<DetailedRecord> diary = FoodDiaryDao.getEntries(day.getTimeInMillis());
        assertEquals("Chicken Breast", diary.get(0).getTitle());
        assertEquals(280f, diary.get(0).getDuration(), 0.01f);
        assertEquals(3, diary.get(0).getMealType());

        // Meals tab: the saved meal is logged to another day, then deleted.
        Calendar nextDay = (Calendar) day.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        Intent host = new Intent(RuntimeEnvironment.getApplication(), SearchFoodAndMealActivity.class)
                .putExtra("intent_date", nextDay).putExtra("meal_type", 0);
        SearchFoodAndMealActivity tabs = Robolectric.buildActivity(SearchFoodAndMealActivity.class, host).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView meals = ((MealListFragment) tabs.getSupportFragmentManager().getFragments().get(1)).recyclerView;
        LocalFoodSite.tapRow(meals, 0);
        View row = meals.getLayoutManager().findViewByPosition(0);
        row.performClick();
        AddCreatedMealActivity log = Robolectric.buildActivity(AddCreatedMealActivity.class,
                shadowOf(tabs).getNextStartedActivityForResult().intent).setup().get();
        log.createMealButton.performClick();
        diary = FoodDiaryDao.getEntries(nextDay.getTimeInMillis());
        assertEquals(280f, diary.get(0).getDuration(), 0.01f);
        assertEquals(0, diary.get(0).getMealType());

        row.findViewById(R.id.delete_icon).performClick();
        tabs.dialog.findViewById(R.id.button_accept).performClick();
        assertEquals(0, MealDao.getAll().size());
    }

    @Test
    public void mealNeedsANameAndAFood() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateMealActivity.class)
                .putExtra("intent_date", day).putExtra("meal_type", 3);
        CreateMealActivity create = Robolectric.buildActivity(CreateMealActivity.class, start).setup().get();
        create.mealName.setText("Empty");
        create.createButton.performClick();
        assertTrue(!create.isFinishing());
        assertEquals(0, MealDao.getAll().size());
    }

    @Test
    public void burnCaloriesPickerIsForProOnly() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateMealActivity.class)
                .putExtra("intent_date", day).putExtra("meal_type", 3);
        CreateMealActivity create = Robolectric.buildActivity(CreateMealActivity.class, start).setup().get();
        create.searchIcon.performClick();
        assertEquals(null, shadowOf(create).getNextStartedActivityForResult());

        AppPreferences.putBoolean("app_value_1", true);
        create.searchIcon.performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivityActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("intent_type", 0));
    }
}
