/*
 * Edits a diary food by reusing AddFoodActivity's loading and saveFood. It replaces only the Done
 * action and adds a delete menu. onLoad runs after the inherited one and restores the stored meal
 * in the spinner. onRefresh replaces the inherited listener, so save writes foodItem straight back
 * with updateFood instead of the find-and-merge path.
 */
package com.solvizo.healthmate.diary.food;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.base.App;
import app.dialog.DialogBuilder;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.util.DateFormatter;

/**
 * Edits or deletes a food logged from the search ("intent_item", a FOOD_DIARY row): the add
 * screen loaded with the row, its meal and date, saving over the row. Both save and delete return
 * RESULT_OK.
 */
public class UpdateFoodActivity extends AddFoodActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this title replaces any set there.
        setupToolbar(R.id.app_toolbar, R.string.title_update_food, true);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // repeats holds the meal the row was logged under.
        foodTypeSpinner.setSelectedPosition(foodItem.getRepeats());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            dialog = DialogBuilder.showDeleteConfirm(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getIndex is used as the row id to delete.
                    FoodDiaryDao.deleteById(foodItem.getIndex());
                    App.sendEvent("Delete_Item", "Food", "");
                    setResult(RESULT_OK);
                    finish();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // This listener overwrites the inherited one; no merge with a matching food and no Google
        // Fit write happen on update.
        addUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!saveFood())
                    return;
                FoodDiaryDao.updateFood(foodItem);
                App.sendEvent("Update_Item", "Food", DateFormatter.getFoodTypeLabel(foodItem.getRepeats()));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
