package com.solvizo.healthmate.diary.food;

import android.view.View;
import android.widget.TextView;

import app.base.App;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.model.goal.Account;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.util.DateFormatter;

/**
 * Logs a food picked from the online search or the recent foods ("intent_item", with
 * "intent_type" 5620 and "meal_type") to the food diary. It is the meal food screen with the meal
 * and date shown, saving to FOOD_DIARY instead of returning the food. A food logged here is not a
 * created one (completed false), so the diary opens UpdateFoodActivity for it.
 */
public class AddFoodActivity extends AddFoodForMealActivity {

    @Override
    public void onLoad() {
        super.onLoad();
        foodTypeSpinner.setVisibility(View.VISIBLE);
        dateTimeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        addUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!saveFood())
                    return;
                DetailedRecord existing = FoodDiaryDao.findByNameDateType(foodItem.getTitle(), foodItem.getCreatedAt(), foodItem.getRepeats());
                GoogleFitWriter.insertFood(getActivity(), foodItem);
                // The same food in the same meal of the same day gets the servings added to it.
                if (existing == null) {
                    FoodDiaryDao.insertFood(foodItem);
                } else {
                    existing.setWeight(existing.getWeight() + foodItem.getWeight());
                    existing.setDuration(existing.getDuration() + foodItem.getDuration());
                    existing.setSpeed(existing.getSpeed() + foodItem.getSpeed());
                    existing.setCalories(existing.getCalories() + foodItem.getCalories());
                    existing.setPace(existing.getPace() + foodItem.getPace());
                    FoodDiaryDao.updateFood(existing);
                }
                App.sendEvent("Add_Item", "Food", DateFormatter.formatMealType(foodItem.getRepeats()));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Writes the screen's values into the record with the same field mapping as the meal screen,
     * plus the meal and the date. Returns false, writing nothing, when the servings, the calories
     * they give or the date are not valid.
     */
    boolean saveFood() {
        if (!FormValidator.checkRequiredFields(getActivity(), new TextView[]{servingsInput}))
            return false;
        if (Float.isNaN(calories) || calories == Float.POSITIVE_INFINITY) {
            servingsInput.setError(getString(R.string.error_enter_valid_value));
            return false;
        }
        if (!dateTimeLayout.isValid())
            return false;
        String device = null;
        if (foodRank != null) {
            device = new Gson().toJson(foodRank, new TypeToken<Account>() {
            }.getType());
        }
        foodItem.setWeight(servingsAmount);
        foodItem.setDuration(calories);
        foodItem.setCalories(TextInputUtils.getFloatValue(fatInput));
        foodItem.setSpeed(TextInputUtils.getFloatValue(carbInput));
        foodItem.setPace(TextInputUtils.getFloatValue(proteinInput));
        foodItem.setDevice(device);
        foodItem.setUri(TextInputUtils.getText(notesInput));
        foodItem.setRepeats(foodTypeSpinner.getSelectedPosition());
        foodItem.setCreatedAt(dateTimeLayout.getCalendar().getTimeInMillis());
        foodItem.setCompleted(false);
        return true;
    }
}
