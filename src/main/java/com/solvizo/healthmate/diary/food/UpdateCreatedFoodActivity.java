/*
 * Edits or deletes a food diary entry passed in as the intent_item DetailedRecord. onLoad copies
 * the record's generic fields into the form: duration is calories, calories is fat, speed is carb
 * and pace is protein. Weight is servings, repeats is the food type index, notes is the serving
 * type and uri is the notes text. The save button, attached in onRefresh on each start, validates
 * the form, writes the fields back to the same slots and calls FoodDiaryDao.updateFood, while the
 * delete action removes the entry by its index. Both end with RESULT_OK.
 */
package com.solvizo.healthmate.diary.food;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import app.dialog.DialogBuilder;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.util.DateFormatter;

public class UpdateCreatedFoodActivity extends BaseActivity {

    TitleView foodNameView;
    LabelView brandNameView;
    InputText caloriesInput;
    InputText fatInput;
    InputText carbInput;
    InputText proteinInput;
    InputText notesInput;
    InputText servingsInput;
    InputText servingsTypeInput;
    Spinner foodTypeSpinner;
    DateTimeLayout dateTimeLayout;
    FloatingActionButton saveButton;

    /**
     * The record being edited: loaded in onLoad, changed in place on save and handed to
     * FoodDiaryDao.
     */
    DetailedRecord food;

    @Override
    public void onInit() {
        super.onInit();
        foodNameView = (TitleView) findViewById(R.id.food_name);
        brandNameView = (LabelView) findViewById(R.id.brand_name);
        caloriesInput = (InputText) findViewById(R.id.calories);
        fatInput = (InputText) findViewById(R.id.fat);
        carbInput = (InputText) findViewById(R.id.carb);
        proteinInput = (InputText) findViewById(R.id.protein);
        foodTypeSpinner = (Spinner) findViewById(R.id.food_type);
        servingsInput = (InputText) findViewById(R.id.servings);
        servingsTypeInput = (InputText) findViewById(R.id.servings_type);
        dateTimeLayout = (DateTimeLayout) findViewById(R.id.date_time);
        notesInput = (InputText) findViewById(R.id.notes);
        saveButton = (FloatingActionButton) findViewById(R.id.add_update_food);

        // The food type choices come from the food_type array, so the index stored in repeats
        // follows that array's order.
        ArrayAdapter<CharSequence> arrayAdapter =
                ArrayAdapter.createFromResource(this, R.array.food_type, R.layout.row_simple_spinner_item);
        foodTypeSpinner.setAdapter(arrayAdapter);

        dateTimeLayout.setPickerLauncher(this);

        // Each nutrient label has its unit appended, built from the label and unit strings.
        caloriesInput.setLabel(getString(R.string.label_calories) + " (" +
                getString(R.string.label_calorie_unit) + ")");
        fatInput.setLabel(getString(R.string.label_fat) + " (" +
                getString(R.string.label_macro_unit) + ")");
        carbInput.setLabel(getString(R.string.label_carb) + " (" +
                getString(R.string.label_macro_unit) + ")");
        proteinInput.setLabel(getString(R.string.label_protein) + " (" +
                getString(R.string.label_macro_unit) + ")");
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // onLoad uses this extra without a null check, so the caller must supply it.
        food = getIntent().getParcelableExtra("intent_item");

        foodNameView.setText(food.getTitle());
        // The subtitle shows as the brand only when it isn't blank and differs from the title,
        // ignoring case and outer spaces. For example, title "Oats" with subtitle " oats " hides
        // it.
        if (TextInputUtils.isBlank(food.getSubtitle())
                || food.getTitle().trim().equalsIgnoreCase(food.getSubtitle().trim())) {
            brandNameView.setVisibility(View.GONE);
        } else {
            brandNameView.setVisibility(View.VISIBLE);
            brandNameView.setText(food.getSubtitle());
        }

        TextInputUtils.setFormattedFloat(caloriesInput, food.getDuration());
        dateTimeLayout.setCalendar(food.getCreatedAt());
        TextInputUtils.setFormattedFloat(fatInput, food.getCalories());
        TextInputUtils.setFormattedFloat(carbInput, food.getSpeed());
        TextInputUtils.setFormattedFloat(proteinInput, food.getPace());
        foodTypeSpinner.setSelectedIndex(food.getRepeats());
        TextInputUtils.setFormattedFloat(servingsInput, food.getWeight());
        servingsTypeInput.setText(food.getNotes());
        notesInput.setText(food.getUri());
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through a discard dialog. Only its confirm button runs the normal back
        // handling, reached as UpdateCreatedFoodActivity.super because this is an anonymous class.
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateCreatedFoodActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_add_update_created_food);
        setupToolbar(R.id.app_toolbar, R.string.title_update_food, true);
        getActivity().trackScreen("Updated Created Food");
        onInit();
        onLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Deletion waits for confirmation, removes the row by the record's index and returns
            // RESULT_OK with no data.
            dialog = DialogBuilder.showDeleteConfirm(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FoodDiaryDao.deleteById(food.getIndex());
                    App.sendEvent("Delete_Item", "Created_Food", "");
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        return super.onOptionsItemSelected(item);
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
        // setOnClickListener replaces any earlier listener, so running this on every start leaves
        // exactly one.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calories and servings are required and must be above zero. Fat, carb and protein
                // are optional and are saved as whatever getFloatValue returns for their text.
                if (!FormValidator.checkRequiredFields(getActivity(), new TextView[]{caloriesInput, servingsInput}))
                    return;

                if (!(TextInputUtils.getFloatValue(caloriesInput) > 0f)) {
                    caloriesInput.setError(getString(R.string.error_enter_valid_value));
                    return;
                }

                if (!(TextInputUtils.getFloatValue(servingsInput) > 0f)) {
                    servingsInput.setError(getString(R.string.error_enter_valid_value));
                    return;
                }

                // The date and time must also be valid before any field of food changes, so a
                // failed check leaves the record untouched.
                if (!dateTimeLayout.isValid())
                    return;

                food.setWeight(TextInputUtils.getFloatValue(servingsInput));
                food.setDuration(TextInputUtils.getFloatValue(caloriesInput));
                food.setRepeats(foodTypeSpinner.getSelectedIndex());
                food.setCreatedAt(dateTimeLayout.getCalendar().getTimeInMillis());
                food.setCalories(TextInputUtils.getFloatValue(fatInput));
                food.setSpeed(TextInputUtils.getFloatValue(carbInput));
                food.setPace(TextInputUtils.getFloatValue(proteinInput));
                food.setUri(TextInputUtils.getText(notesInput));
                food.setNotes(TextInputUtils.getText(servingsTypeInput));

                FoodDiaryDao.updateFood(food);
                // The analytics event is labelled with the food type name for the chosen spinner
                // index.
                App.sendEvent("Update_Item", "Created_Food", DateFormatter.getFoodTypeLabel(food.getRepeats()));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
