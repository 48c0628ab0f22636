/*
 * Tests editing and deleting a logged food in UpdateFoodActivity. A Banana row of 105 calories and
 * 2 servings is inserted for now and read back. The stored copy is then passed as intent_item to
 * two screens in turn, one that saves a new serving count and one that deletes the row.
 */
package com.solvizo.healthmate.diary.food;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.DetailedRecord;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateFoodActivityTest {

    @After
    public void tearDown() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void loggedSearchFoodIsRescaledByServingsThenDeleted() {
        long now = System.currentTimeMillis();
        DetailedRecord food = new DetailedRecord();
        food.setTitle("Banana");
        food.setWeight(1f);
        food.setDuration(105f);
        food.setRepeats(2);
        food.setCreatedAt(now);
        FoodDiaryDao.insertFood(food);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateFoodActivity.class)
                .putExtra("intent_item", FoodDiaryDao.getEntries(now).get(0));

        UpdateFoodActivity update = Robolectric.buildActivity(UpdateFoodActivity.class, intent).setup().get();
        // Saving with 2 servings leaves the row at 210 calories and 2 servings. Both values are
        // read back from FoodDiaryDao, not from the screen.
        update.servingsInput.setText("2");
        update.addUpdateButton.performClick();
        DetailedRecord row = FoodDiaryDao.getEntries(now).get(0);
        assertEquals(210f, row.getDuration(), 0.01f);
        assertEquals(2, row.getRepeats());

        // A fresh screen is built on the same intent, whose extra is still the row as first read.
        // Deletion goes through the menu item and then the dialog's accept button.
        update = Robolectric.buildActivity(UpdateFoodActivity.class, intent).setup().get();
        shadowOf(update).clickMenuItem(R.id.action_delete);
        update.dialog.findViewById(R.id.button_accept).performClick();
        assertEquals(0, FoodDiaryDao.getEntries(now).size());
    }
}
