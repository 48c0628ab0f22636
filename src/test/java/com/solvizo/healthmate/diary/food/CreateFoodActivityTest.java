package com.solvizo.healthmate.diary.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDao;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.model2.DetailedRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreateFoodActivityTest {

    Calendar day = Calendar.getInstance();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    CreateFoodActivity create(String name, String calories, String servings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateFoodActivity.class)
                .putExtra("intent_date", day).putExtra("meal_type", 2);
        CreateFoodActivity activity = Robolectric.buildActivity(CreateFoodActivity.class, intent).setup().get();
        activity.foodName.setText(name);
        activity.brandName.setText("Home");
        activity.calories.setText(calories);
        activity.servings.setText(servings);
        activity.servingsType.setText("cup");
        activity.fat.setText("10");
        activity.carbs.setText("40");
        activity.protein.setText("8");
        activity.createButton.performClick();
        return activity;
    }

    @Test
    public void createdFoodIsSavedLoggedRelabelledEditedAndDeleted() {
        assertTrue(create("Granola", "300", "2").isFinishing());
        assertEquals(150f, FoodDao.getAll().get(0).getMinValue(), 0.01f);
        DetailedRecord logged = FoodDiaryDao.getEntries(day.getTimeInMillis()).get(0);
        assertEquals(300f, logged.getDuration(), 0.01f);
        assertEquals(2, logged.getRepeats());
        assertTrue(logged.isCompleted());

        // My foods tab: picking the food logs one more serving into the same diary row.
        Intent host = new Intent(RuntimeEnvironment.getApplication(), SearchFoodAndMealActivity.class)
                .putExtra("intent_date", day).putExtra("meal_type", 2);
        SearchFoodAndMealActivity search = Robolectric.buildActivity(SearchFoodAndMealActivity.class, host).setup().get();
        ShadowLooper.idleMainLooper();
        FoodListFragment list = (FoodListFragment) search.getSupportFragmentManager().getFragments().get(2);
        RecyclerView rows = list.recyclerView;
        LocalFoodSite.tapRow(rows, 0);
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.row_root).performClick();
        Intent pick = shadowOf(search).getNextStartedActivityForResult().intent;
        AddCreatedFoodActivity add = Robolectric.buildActivity(AddCreatedFoodActivity.class, pick).setup().get();
        add.addUpdateButton.performClick();
        logged = FoodDiaryDao.getEntries(day.getTimeInMillis()).get(0);
        assertEquals(1, FoodDiaryDao.getEntries(day.getTimeInMillis()).size());
        assertEquals(3f, logged.getWeight(), 0.01f);
        assertEquals(450f, logged.getDuration(), 0.01f);

        // Editing the logged row, then deleting it.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), UpdateCreatedFoodActivity.class).putExtra("intent_item", logged);
        UpdateCreatedFoodActivity update = Robolectric.buildActivity(UpdateCreatedFoodActivity.class, edit).setup().get();
        update.caloriesInput.setText("200");
        update.saveButton.performClick();
        assertEquals(200f, FoodDiaryDao.getEntries(day.getTimeInMillis()).get(0).getDuration(), 0.01f);
        update = Robolectric.buildActivity(UpdateCreatedFoodActivity.class, edit).setup().get();
        shadowOf(update).clickMenuItem(R.id.action_delete);
        update.dialog.findViewById(R.id.button_accept).performClick();
        assertEquals(0, FoodDiaryDao.getEntries(day.getTimeInMillis()).size());

        // Deleting the created food from the list.
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.delete_food).performClick();
        search.dialog.findViewById(R.id.button_accept).performClick();
        assertEquals(0, FoodDao.getAll().size());
    }

    @Test
    public void zeroServingsOrATakenNameSaveNothing() {
        CreateFoodActivity activity = create("Granola", "300", "0");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_enter_valid_value), activity.servings.getError().toString());
        assertEquals(0, FoodDao.getAll().size());

        create("Granola", "300", "2");
        activity = create("Granola", "100", "1");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_food_exists), activity.foodName.getError().toString());
        assertEquals(1, FoodDiaryDao.getEntries(day.getTimeInMillis()).size());
    }
}
