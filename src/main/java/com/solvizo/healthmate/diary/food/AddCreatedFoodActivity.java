/*
 * Adds a food diary entry built from a user-created food template passed in the intent. The user
 * can adjust calories, macros, servings, meal, date and notes before saving. onCreate calls onInit
 * to bind the views and label them with units, and onLoad then copies the template into the views
 * and picks a meal. onStart calls onRefresh, which attaches the save handler. A save writes the
 * entry to Google Fit and then either inserts it through FoodDiaryDao or adds its amounts onto an
 * existing entry with the same title, date and meal.
 */
package com.solvizo.healthmate.diary.food;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.MeasurementRecord;
import com.solvizo.healthmate.util.DateFormatter;

import java.util.Calendar;

public class AddCreatedFoodActivity extends BaseActivity {

    // Widget GUI Parameters
    InputText calories, fat, carb, protein, servings, servingsType, notes;
    TitleView foodName;
    LabelView brandName;
    DateTimeLayout dateTime;
    Spinner foodType;
    FloatingActionButton addUpdateButton;

    @Override
    public void onInit() {
        super.onInit();
        foodName = (TitleView) findViewById(R.id.food_name);
        brandName = (LabelView) findViewById(R.id.brand_name);
        calories = (InputText) findViewById(R.id.calories);
        fat = (InputText) findViewById(R.id.fat);
        carb = (InputText) findViewById(R.id.carb);
        protein = (InputText) findViewById(R.id.protein);
        foodType = (Spinner) findViewById(R.id.food_type);
        servings = (InputText) findViewById(R.id.servings);
        servingsType = (InputText) findViewById(R.id.servings_type);
        dateTime = (DateTimeLayout) findViewById(R.id.date_time);
        notes = (InputText) findViewById(R.id.notes);
        addUpdateButton = (FloatingActionButton) findViewById(R.id.add_update_food);
        // The order of R.array.food_type sets the spinner positions. The selected position is
        // stored as the entry's repeats value and later read as the meal type.
        ArrayAdapter arrayAdapter = ArrayAdapter.createFromResource(this, R.array.food_type, R.layout.row_simple_spinner_item);
        foodType.setAdapter(arrayAdapter);
        dateTime.setPickerLauncher(this);
        calories.setLabel(getString(R.string.label_calories) + " (" + getString(R.string.label_calorie_unit) + ")");
        fat.setLabel(getString(R.string.label_fat) + " (" + getString(R.string.label_macro_unit) + ")");
        carb.setLabel(getString(R.string.label_carb) + " (" + getString(R.string.label_macro_unit) + ")");
        protein.setLabel(getString(R.string.label_protein) + " (" + getString(R.string.label_macro_unit) + ")");
    }

    @Override
    public void onLoad() {
        super.onLoad();
        MeasurementRecord item = getIntent().getParcelableExtra("intent_item");
        foodName.setText(item.getName());
        // The brand shows only when the unit is non-blank and differs from the name, ignoring case
        // and outer spaces. For example, the name "Oats" with the unit " oats " hides it.
        if (!TextInputUtils.isBlank(item.getUnit()) && !item.getName().trim().equalsIgnoreCase(item.getUnit().trim())) {
            brandName.setVisibility(View.VISIBLE);
            // Brand Name is in Unit
            brandName.setText(item.getUnit());
        }
        else {
            brandName.setVisibility(View.GONE);
        }
        // The template stores calories in minValue, fat in maxValue, carbs in average and protein
        // in target.
        TextInputUtils.setFormattedFloat(calories, item.getMinValue());
        TextInputUtils.setFormattedFloat(fat, item.getMaxValue());
        TextInputUtils.setFormattedFloat(carb, item.getAverage());
        TextInputUtils.setFormattedFloat(protein, item.getTarget());
        // intent_date is optional, and the entry defaults to the current time when it is absent.
        Calendar calendar = (Calendar) getIntent().getSerializableExtra("intent_date");
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        dateTime.setCalendar(calendar.getTimeInMillis());
        // -1 means no meal was requested, so the meal is guessed from the current clock. Hours
        // before 11 give position 0 and hours 11 to 15 give 1. Because 14 and 15 are already
        // caught by the second branch, the third branch covers only hours 16 to 18 and gives 2,
        // while 19 and later give 3. For example, 17:30 gives position 2.
        int preferredMeal = getIntent().getIntExtra("meal_type", -1);
        if (preferredMeal == -1) {
            Calendar c = Calendar.getInstance();
            if (c.get(Calendar.HOUR_OF_DAY) < 11) {
                foodType.setSelectedPosition(0);
            }
            else if (c.get(Calendar.HOUR_OF_DAY) >= 11 && c.get(Calendar.HOUR_OF_DAY) < 16) {
                foodType.setSelectedPosition(1);
            }
            else if (c.get(Calendar.HOUR_OF_DAY) >= 14 && c.get(Calendar.HOUR_OF_DAY) < 19) {
                foodType.setSelectedPosition(2);
            }
            else {
                foodType.setSelectedPosition(3);
            }
        }
        else {
            foodType.setSelectedPosition(preferredMeal);
        }
        // The template's step holds the serving count, and its description holds the serving type.
        TextInputUtils.setFormattedFloat(servings, item.getStep());
        servingsType.setText(item.getDescription());
    }

    @Override
    public void onBackPressed() {
        // With empty notes, back leaves without confirmation even if other fields were edited.
        if (TextInputUtils.isEmpty(notes)) {
            super.onBackPressed();
            return;
        }
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCreatedFoodActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, AddCreatedFoodActivity.this);
        setContentView(R.layout.layout_add_update_created_food);
        setupToolbar(R.id.app_toolbar, R.string.title_add_food, true);
        getActivity().trackScreen("Add Created Food");
        onInit();
        onLoad();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        addUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calories and servings are required and must be above zero. Fat, carbs and
                // protein are optional.
                if (!FormValidator.checkRequiredFields(getActivity(), new TextView[]{calories, servings})) {
                    return;
                }
                else if (!(TextInputUtils.getFloatValue(calories) > 0)) {
                    calories.setError(getString(R.string.error_enter_valid_value));
                    return;
                }
                else if (!(TextInputUtils.getFloatValue(servings) > 0)) {
                    servings.setError(getString(R.string.error_enter_valid_value));
                    return;
                }
                else if (!dateTime.isValid()) {
                    return;
                }
                else {
                    // The entry stores servings in weight, calories in duration, fat in calories,
                    // carbs in speed, protein in pace and the meal position in repeats.
                    DetailedRecord detailedRecord = new DetailedRecord();
                    detailedRecord.setTitle(TextInputUtils.getText(foodName));
                    detailedRecord.setSubtitle(TextInputUtils.getText(brandName));
                    detailedRecord.setWeight(TextInputUtils.getFloatValue(servings));
                    detailedRecord.setNotes(TextInputUtils.getText(servingsType));
                    detailedRecord.setDuration(TextInputUtils.getFloatValue(calories));
                    detailedRecord.setRepeats(foodType.getSelectedPosition());
                    detailedRecord.setCreatedAt(dateTime.getCalendar().getTimeInMillis());
                    detailedRecord.setCalories(TextInputUtils.getFloatValue(fat));
                    detailedRecord.setSpeed(TextInputUtils.getFloatValue(carb));
                    detailedRecord.setPace(TextInputUtils.getFloatValue(protein));
                    detailedRecord.setCompleted(true);
                    detailedRecord.setUri(TextInputUtils.getText(notes));
                    // Google Fit receives this entry's own amounts before the local lookup, even
                    // when the local entry is merged.
                    GoogleFitWriter.insertFood(getActivity(), detailedRecord);
                    // An existing entry matches on the same title, the same createdAt value and
                    // the same meal position.
                    DetailedRecord oTemp = FoodDiaryDao.findByNameDateType(detailedRecord.getTitle(), detailedRecord.getCreatedAt(), detailedRecord.getRepeats());
                    if (oTemp == null) {
                        FoodDiaryDao.insertFood(detailedRecord);
                    }
                    else {
                        // The amounts are summed. For example, an existing 1 serving of 200
                        // calories plus a new 2 servings of 400 gives 3 servings and 600 calories.
                        // The existing entry keeps its own notes, so the new notes are not stored.
                        oTemp.setWeight(oTemp.getWeight() + detailedRecord.getWeight());
                        oTemp.setDuration(oTemp.getDuration() + detailedRecord.getDuration());
                        oTemp.setSpeed(oTemp.getSpeed() + detailedRecord.getSpeed());
                        oTemp.setCalories(oTemp.getCalories() + detailedRecord.getCalories());
                        oTemp.setPace(oTemp.getPace() + detailedRecord.getPace());
                        oTemp.setUri(oTemp.getUri());
                        FoodDiaryDao.updateFood(oTemp);
                    }
                    // The analytics event labels the meal through DateFormatter.formatMealType.
                    App.sendEvent("Add_Item", "Created_Food", DateFormatter.formatMealType(detailedRecord.getRepeats()));
                }
                // Reached only after a save, because every failed check returns earlier.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
