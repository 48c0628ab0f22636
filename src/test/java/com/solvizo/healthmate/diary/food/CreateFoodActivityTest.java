/*
 * Tests the life of a user-created food across CreateFoodActivity, the list tab of
 * SearchFoodAndMealActivity, AddCreatedFoodActivity and UpdateCreatedFoodActivity, checking
 * FoodDao and FoodDiaryDao after each step. create() opens the form for the shared day with meal
 * type 2, fills it and presses create. logged() reads the first diary entry for that day. The
 * worked numbers show that the food is saved per serving, while the diary entry keeps the total
 * calories and the serving count.
 */
package com.solvizo.healthmate.diary.food;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDao;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.DetailedRecord;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreateFoodActivityTest {

    /**
     * The day that every screen in a test is opened for and that every diary lookup uses; a new
     * one is made for each test instance.
     */
    Calendar day = Calendar.getInstance();

    @After
    public void tearDown() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Calories are always 300 and the serving unit is always cup; only the name and serving count
     * vary. The returned activity is the state after the create click.
     */
    CreateFoodActivity create(String name, String servings) {
        CreateFoodActivity activity = Robolectric.buildActivity(CreateFoodActivity.class,
                LocalFoodSite.intent(CreateFoodActivity.class, day, 2)).setup().get();
        activity.foodName.setText(name);
        activity.calories.setText("300");
        activity.servings.setText(servings);
        activity.servingsType.setText("cup");
        activity.createButton.performClick();
        return activity;
    }

    DetailedRecord logged() {
        return FoodDiaryDao.getEntries(day.getTimeInMillis()).get(0);
    }

    @Test
    public void createdFoodIsSavedLoggedLoggedAgainEditedAndDeleted() {
        // This class has no LocalFoodSite rule, so it makes AsyncTasks run inline itself before
        // any screen saves.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(create("Granola", "2").isFinishing());
        // 300 calories over 2 servings are stored on the food as 150 per serving, while the diary
        // row keeps 300 and 2 servings.
        assertEquals(150f, FoodDao.getAll().get(0).getMinValue(), 0.01f);
        assertEquals(300f, logged().getDuration(), 0.01f);
        assertEquals(2, logged().getRepeats());

        // My foods tab: picking the food adds one serving to the same diary row.
        SearchFoodAndMealActivity tabs = Robolectric.buildActivity(SearchFoodAndMealActivity.class,
                LocalFoodSite.intent(SearchFoodAndMealActivity.class, day, 2)).setup().get();
        // The third fragment of the tab activity is the food list. The tapped row view is kept for
        // the delete step at the end.
        FoodListFragment list = (FoodListFragment) tabs.getSupportFragmentManager().getFragments().get(2);
        View row = LocalFoodSite.tapRow(list.recyclerView, 0);
        row.findViewById(R.id.row_root).performClick();
        // The pick intent is replayed into a separately built AddCreatedFoodActivity, because
        // Robolectric records started activities without launching them.
        Intent pick = shadowOf(tabs).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(AddCreatedFoodActivity.class, pick).setup().get().addUpdateButton.performClick();
        assertEquals(1, FoodDiaryDao.getEntries(day.getTimeInMillis()).size());
        // One more serving of 150 is added to the existing entry: 300 + 150 = 450, and the day
        // still has a single diary row.
        assertEquals(450f, logged().getDuration(), 0.01f);

        Intent edit = new Intent(tabs, UpdateCreatedFoodActivity.class).putExtra("intent_item", logged());
        UpdateCreatedFoodActivity update = Robolectric.buildActivity(UpdateCreatedFoodActivity.class, edit).setup().get();
        update.caloriesInput.setText("200");
        update.servingsTypeInput.setText("bowl");
        // Editing the logged entry rewrites its calories to 200 and stores the serving unit bowl
        // in the row's notes.
        update.saveButton.performClick();
        assertEquals(200f, logged().getDuration(), 0.01f);
        assertEquals("bowl", logged().getNotes());

        // Deleting from the list asks for confirmation on tabs.dialog, and accepting removes the
        // food from FoodDao.
        row.findViewById(R.id.delete_food).performClick();
        tabs.dialog.findViewById(R.id.button_accept).performClick();
        assertEquals(0, FoodDao.getAll().size());
    }

    @Test
    public void zeroServingsOrATakenNameSaveNothing() {
        // A zero serving count sets the error_enter_valid_value error on the servings field and
        // saves no food.
        CreateFoodActivity activity = create("Granola", "0");
        assertEquals(activity.getString(R.string.error_enter_valid_value), activity.servings.getError().toString());
        assertEquals(0, FoodDao.getAll().size());

        create("Granola", "2");
        // A second food named Granola keeps the screen open and adds no diary entry, so the day
        // still has only the first one.
        activity = create("Granola", "1");
        assertFalse(activity.isFinishing());
        assertEquals(1, FoodDiaryDao.getEntries(day.getTimeInMillis()).size());
    }
}
