/*
 * Tests building a meal from searched foods, and the meals tab that logs the meal again and
 * deletes it, with LocalFoodSite serving the search. Each screen is built separately from the
 * intent the previous one started. Results are then passed back by hand with receiveResult, from
 * the add screen to the search screen and from there to the meal form. The second test checks the
 * form with no food, and the burn-calories search icon, which starts a screen only when the
 * app_value_1 preference is true.
 */
package com.solvizo.healthmate.diary.food;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.prefs.AppPreferences;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.MealDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.diary.activity.SearchActivityActivity;
import com.solvizo.healthmate.model2.DetailedRecord;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;


@RunWith(RobolectricTestRunner.class)
public class CreateMealActivityTest {

    @Rule
    public final LocalFoodSite site = new LocalFoodSite();
    /**
     * The day that the meal form and the meals tab are opened for. The first test moves it one day
     * forward before it logs the saved meal again.
     */
    Calendar day = Calendar.getInstance();

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Opens the meal form for the shared day with meal type 3, which the logged entry must keep.
     */
    CreateMealActivity open() {
        return Robolectric.buildActivity(CreateMealActivity.class, LocalFoodSite.intent(CreateMealActivity.class, day, 3)).setup().get();
    }

    @Test
    public void mealOfSearchedFoodsIsSavedLoggedLoggedAgainAndDeleted() {
        CreateMealActivity create = open();
        create.findViewById(R.id.action_add_list).performClick();
        Intent toSearch = shadowOf(create).getNextStartedActivityForResult().intent;
        SearchFoodForMealActivity search = Robolectric.buildActivity(SearchFoodForMealActivity.class, toSearch).setup().get();
        search.searchView.setQuery("chicken", true);
        LocalFoodSite.tapRow(search.resultsList, 0);
        Intent toAdd = shadowOf(search).getNextStartedActivityForResult().intent;
        AddFoodForMealActivity add = Robolectric.buildActivity(AddFoodForMealActivity.class, toAdd).setup().get();
        add.servingsInput.setText("6");
        add.addUpdateButton.performClick();
        // Results go back one level at a time: first the add screen's result to the search screen,
        // then the search screen's result to the meal form, which then holds the 6-serving chicken
        // food.
        shadowOf(search).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        shadowOf(create).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        create.mealName.setText("Lunch box");
        create.createButton.performClick();
        // Six servings of the chicken breast come to 280 calories. That total is saved on the meal
        // and on the diary entry, along with the food's title and meal type 3.
        assertEquals(280f, MealDao.getAll().get(0).getCalories(), 0.01f);
        DetailedRecord logged = FoodDiaryDao.getEntries(day.getTimeInMillis()).get(0);
        assertEquals("Chicken Breast", logged.getTitle());
        assertEquals(280f, logged.getDuration(), 0.01f);
        assertEquals(3, logged.getMealType());

        // Meals tab: the saved meal is logged to the next day, then deleted.
        day.add(Calendar.DAY_OF_MONTH, 1);
        // The tab activity is opened for the next day with meal type 0, and its second fragment is
        // the meal list.
        SearchFoodAndMealActivity tabs = Robolectric.buildActivity(SearchFoodAndMealActivity.class,
                LocalFoodSite.intent(SearchFoodAndMealActivity.class, day, 0)).setup().get();
        MealListFragment meals = (MealListFragment) tabs.getSupportFragmentManager().getFragments().get(1);
        View row = LocalFoodSite.tapRow(meals.recyclerView, 0);
        row.performClick();
        AddCreatedMealActivity logMeal = Robolectric.buildActivity(AddCreatedMealActivity.class,
                shadowOf(tabs).getNextStartedActivityForResult().intent).setup().get();
        // Walking moderate, rated 400: 100 × 280 / 400 = 70 minutes.
        assertEquals("01 : 10", logMeal.timeTaken.getText().toString());
        // Logging the saved meal on the next day stores the same 280 calories there.
        logMeal.createMealButton.performClick();
        assertEquals(280f, FoodDiaryDao.getEntries(day.getTimeInMillis()).get(0).getDuration(), 0.01f);

        // The row captured earlier carries the delete icon, and accepting the dialog empties
        // MealDao.
        row.findViewById(R.id.delete_icon).performClick();
        tabs.dialog.findViewById(R.id.button_accept).performClick();
        assertEquals(0, MealDao.getAll().size());
    }

    @Test
    public void mealNeedsAFoodAndBurnCaloriesIsForProOnly() {
        CreateMealActivity create = open();
        // With no food added, calories show a dash and pressing create saves no meal.
        assertEquals("-", create.calories.getText().toString());
        create.mealName.setText("Empty");
        create.createButton.performClick();
        assertEquals(0, MealDao.getAll().size());

        // Without the preference the search icon starts nothing. With it, the icon starts
        // SearchActivityActivity with intent_type 1.
        create.searchIcon.performClick();
        assertNull(shadowOf(create).getNextStartedActivityForResult());
        AppPreferences.putBoolean("app_value_1", true);
        create.searchIcon.performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivityActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("intent_type", 0));
    }
}
