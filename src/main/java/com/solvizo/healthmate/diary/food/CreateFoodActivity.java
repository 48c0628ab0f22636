/*
 * Lets the user define a new food with its serving, calorie and macro values and log it straight
 * into the food diary. onCreate restores any in-progress DetailedRecord, then onInit binds the
 * views and onLoad seeds the date and meal type; onStart attaches the create button's handler. On
 * tap the form is validated and the values are packed into repurposed DetailedRecord fields. A
 * per-serving MeasurementRecord goes to the food catalog and the entry is sent to Google Fit. The
 * diary then either gets a new row or has a matching same-name, same-time, same-meal row
 * increased, and the activity finishes with RESULT_OK.
 */
package com.solvizo.healthmate.diary.food;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDao;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.MeasurementRecord;
import com.solvizo.healthmate.util.DateFormatter;

import java.util.Calendar;

public class CreateFoodActivity extends BaseActivity {

    InputText foodName;
    InputText brandName;
    InputText fat;
    InputText carbs;
    InputText protein;
    InputText notes;
    InputText servings;
    InputText servingsType;
    InputText calories;
    Spinner foodType;
    DateTimeLayout dateTime;
    FloatingActionButton createButton;

    /**
     * Diary entry under construction, kept across recreation through saved state under
     * "ss.key.content_item".
     */
    DetailedRecord foodItem;
    /**
     * Caller's date, non-null after the first onLoad, so later onLoad calls on this instance don't
     * reset the entry's time.
     */
    Calendar intentDate;

    @Override
    public void onInit() {
        super.onInit();

        foodName = (InputText) findViewById(R.id.food_name);
        brandName = (InputText) findViewById(R.id.brand_name);
        calories = (InputText) findViewById(R.id.calories);
        fat = (InputText) findViewById(R.id.fat);
        carbs = (InputText) findViewById(R.id.carb);
        protein = (InputText) findViewById(R.id.protein);
        foodType = (Spinner) findViewById(R.id.food_type);
        servings = (InputText) findViewById(R.id.servings);
        servingsType = (InputText) findViewById(R.id.servings_type);
        dateTime = (DateTimeLayout) findViewById(R.id.date_time);
        notes = (InputText) findViewById(R.id.notes);
        createButton = (FloatingActionButton) findViewById(R.id.create_food);

        // The spinner lists the food_type array, and its selected position is later stored as the
        // meal type.
        final ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.food_type, R.layout.row_simple_spinner_item);
        foodType.setAdapter(adapter1);
        dateTime.setPickerLauncher(this);

        // Hints and labels append the unit to each nutrient name, so the number typed is read in
        // that unit.
        calories.setHint(getString(R.string.label_calories) + " (" + getString(R.string.label_calorie_unit) + ")");
        fat.setHint(getString(R.string.label_fat) + " (" + getString(R.string.label_macro_unit) + ")");
        carbs.setHint(getString(R.string.label_carb) + " (" + getString(R.string.label_macro_unit) + ")");
        protein.setHint(getString(R.string.label_protein) + " (" + getString(R.string.label_macro_unit) + ")");

        calories.setLabel(getString(R.string.label_calories) + " (" + getString(R.string.label_calorie_unit) + ")");
        fat.setLabel(getString(R.string.label_fat) + " (" + getString(R.string.label_macro_unit) + ")");
        carbs.setLabel(getString(R.string.label_carb) + " (" + getString(R.string.label_macro_unit) + ")");
        protein.setLabel(getString(R.string.label_protein) + " (" + getString(R.string.label_macro_unit) + ")");
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // A record restored by onCreate from saved state is kept; only a missing one is replaced
        // by a blank record.
        if (foodItem == null) {
            foodItem = new DetailedRecord();
        }

        if (intentDate == null) {
            // The caller's date is read once per instance, and the entry's time starts from it
            // before the picker is set to it below.
            intentDate = (Calendar) getIntent().getSerializableExtra("intent_date");
            foodItem.setCreatedAt(intentDate.getTimeInMillis());
        }

        dateTime.setCalendar(foodItem.getCreatedAt());

        // -1 marks a missing extra and triggers the hour-based default below.
        int selectedTab = getIntent().getIntExtra("meal_type", -1);

        // Reinstalls the food_type adapter if the spinner holds fewer than three entries.
        if (foodType.getAdapter().getCount() < 3) {
            final ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.food_type, R.layout.row_simple_spinner_item);
            foodType.setAdapter(adapter1);
        }

        if (selectedTab == -1) {
            // No meal given: pick a default from the current hour
            Calendar calendar = Calendar.getInstance();
            if(calendar.get(Calendar.HOUR_OF_DAY)<11){
                foodType.setSelectedPosition(0);
            }else if(calendar.get(Calendar.HOUR_OF_DAY)>=11 && calendar.get(Calendar.HOUR_OF_DAY)<16){
                foodType.setSelectedPosition(1);
            }else if(calendar.get(Calendar.HOUR_OF_DAY)>=14 && calendar.get(Calendar.HOUR_OF_DAY)<19){
                foodType.setSelectedPosition(2);
            }else{
                foodType.setSelectedPosition(3);
            }
        } else {
            // A meal type given by the caller is used directly as the spinner position.
            foodType.setSelectedPosition(selectedTab);
        }
    }

    @Override public void onBackPressed() {
        // Leaves at once when every field is empty; otherwise asks before discarding typed values.
        if(TextInputUtils.allEmpty(foodName, brandName, calories, servings, servingsType, fat, carbs, protein, notes)) {
            super.onBackPressed();
        }else {
            showDiscardDialog(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Calls the base back behaviour directly, skipping this override's empty
                    // check.
                    CreateFoodActivity.super.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_create_food);
        setupToolbar(R.id.app_toolbar, R.string.title_create_food, true);
        getActivity().trackScreen("Create Food");

        // Restoring the record before onInit and onLoad lets onLoad keep it instead of creating a
        // blank one.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("ss.key.content_item")) {
                foodItem = (DetailedRecord) savedInstanceState.get("ss.key.content_item");
            }
        }

        onInit();
        onLoad();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Requests an interstitial once creation has finished.
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("ss.key.content_item", foodItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The create handler is attached again on every start.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, marking only that field.
                if(!FormValidator.checkRequiredFields(getActivity(), foodName, calories, servings, servingsType)) return;

                // Written as !(x > 0) so zero, negatives and NaN all fail.
                if(!(TextInputUtils.getFloatValue(calories) > 0.0f)) {
                    calories.setError(getString(R.string.error_enter_valid_value));
                    return;
                }

                if(!(TextInputUtils.getFloatValue(servings) > 0.0f)) {
                    servings.setError(getString(R.string.error_enter_valid_value));
                    return;
                }

                if(!dateTime.isValid()) return;

                // Names already in the food catalog are refused, so every food created here adds a
                // new name to FoodDao.
                if(FoodDao.hasFood(TextInputUtils.getText(foodName))) {
                    foodName.setError(getString(R.string.error_food_exists));
                    return;
                }

                // The diary record's fields are repurposed: weight holds servings, notes the
                // serving type, duration calories, repeats the meal position, calories fat, speed
                // carbs, pace protein, and uri the free-text notes.
                foodItem.setTitle(TextInputUtils.getText(foodName).replaceAll("'", "'"));
                foodItem.setSubtitle(TextInputUtils.getText(brandName).replaceAll("'", "'"));
                foodItem.setWeight(TextInputUtils.getFloatValue(servings));
                foodItem.setNotes(TextInputUtils.getText(servingsType).replaceAll("'", "'"));
                foodItem.setDuration(TextInputUtils.getFloatValue(calories));
                foodItem.setRepeats(foodType.getSelectedPosition());
                foodItem.setCreatedAt(dateTime.getCalendar().getTimeInMillis());
                foodItem.setCalories(TextInputUtils.getFloatValue(fat)); //repurposing
                foodItem.setSpeed(TextInputUtils.getFloatValue(carbs)); //repurposing
                foodItem.setPace(TextInputUtils.getFloatValue(protein)); //repurposing
                foodItem.setCompleted(true);
                foodItem.setUri(TextInputUtils.getText(notes));

                // The catalog entry stores values per serving: with 2 servings, 300 kcal and 10 g
                // fat, minValue becomes 150 and maxValue 5.
                MeasurementRecord record = new MeasurementRecord();
                record.setName(foodItem.getTitle().replaceAll("'", "'"));
                record.setUnit(foodItem.getSubtitle().replaceAll("'", "'"));
                // Servings was checked positive above, so step is 1 and none of the divisions here
                // is by zero.
                record.setStep(foodItem.getWeight() / foodItem.getWeight());
                record.setMinValue(foodItem.getDuration() / foodItem.getWeight());
                record.setDescription(foodItem.getNotes());
                record.setMaxValue(foodItem.getCalories() / foodItem.getWeight());//repurposing
                record.setAverage(foodItem.getSpeed() / foodItem.getWeight());//repurposing
                record.setTarget(foodItem.getPace() / foodItem.getWeight());//repurposing

                FoodDao.insertFood(record);
                GoogleFitWriter.insertFood(getActivity(), foodItem);

                // A diary row with the same title, creation time and meal position is merged into
                // rather than duplicated.
                DetailedRecord prevRecord = FoodDiaryDao.findByNameDateType(foodItem.getTitle(), foodItem.getCreatedAt(), foodItem.getRepeats());

                if(prevRecord == null) {
                    FoodDiaryDao.insertFood(foodItem);
                } else {
                    // Servings, calories and macros are added onto the existing row; logging 1
                    // serving of 100 kcal onto 2 servings of 200 kcal leaves 3 servings and 300
                    // kcal.
                    prevRecord.setWeight(prevRecord.getWeight()+ foodItem.getWeight());
                    prevRecord.setDuration(prevRecord.getDuration()+ foodItem.getDuration());
                    prevRecord.setSpeed(prevRecord.getSpeed()+ foodItem.getSpeed());
                    prevRecord.setCalories(prevRecord.getCalories()+ foodItem.getCalories());
                    prevRecord.setPace(prevRecord.getPace()+ foodItem.getPace());
                    prevRecord.setUri(prevRecord.getUri());

                    FoodDiaryDao.updateFood(prevRecord);
                }

                App.sendEvent("Create_Item", "Created_Food", "");
                // The second event carries the meal name derived from the stored meal position.
                App.sendEvent("Add_Item", "Created_Food", DateFormatter.formatMealType(foodItem.getRepeats()));

                // RESULT_OK tells the caller that a food was logged.
                CreateFoodActivity.this.setResult(RESULT_OK);
                finish();

            }
        });
    }
}
