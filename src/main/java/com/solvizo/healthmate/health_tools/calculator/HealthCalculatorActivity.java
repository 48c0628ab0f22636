/*
 * Shows an editable form for the calculator inputs and hands the edited item back to the screen
 * that started it. onCreate takes the item from the "intent_item" extra or from saved state,
 * onInit binds the views and unit adapters, and onLoad fills the form from the item, falling back
 * to UserDetailsDao when none was passed. Each onStart reinstalls the button listener. A click
 * runs the blank-age check, FormValidator.checkRequiredFields and validateInputs in that order,
 * then returnHealthItem copies the form into the item and finishes with RESULT_OK. The
 * ExerciseStats fields written here are the ones onLoad and HealthFormulas read, so the mapping
 * must stay in step.
 */
package com.solvizo.healthmate.health_tools.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.text.AgeUtils;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.util.InputRangeValidator;

public class HealthCalculatorActivity extends BaseActivity {
    InputText ageInput, weightInput, heightInput, waistInput, hipInput;
    Spinner genderSpinner, weightUnitSpinner, heightUnitSpinner, waistUnitSpinner, hipUnitSpinner, activityLevelSpinner;
    FloatingActionButton calculateButton;
    /**
     * The item being edited and the one onSaveInstanceState stores; form edits reach it only in
     * returnHealthItem.
     */
    ExerciseStats healthItem;

    // Copies the entered values into the item and returns it to the caller.
    private void returnHealthItem() {
        // Mapping: sets holds age, reps the gender index, weightKg the weight, intensity its unit
        // index, bodyFat the height, pace its unit index, warmup and cooldown the hip and its
        // unit, cadence and stride the waist and its unit, and rating the activity level.
        healthItem.setSets(TextInputUtils.getIntValue(ageInput));
        healthItem.setReps(genderSpinner.getSelectedIndex());
        healthItem.setWeightKg(TextInputUtils.getFloatValue(weightInput));
        healthItem.setIntensity(weightUnitSpinner.getSelectedIndex());
        healthItem.setBodyFat(TextInputUtils.getFloatValue(heightInput));
        healthItem.setPace(heightUnitSpinner.getSelectedIndex());
        // Hip and waist are read as whole numbers with getIntValue, while weight and height keep
        // decimals through getFloatValue.
        healthItem.setWarmup(TextInputUtils.getIntValue(hipInput));
        healthItem.setCooldown(hipUnitSpinner.getSelectedIndex());
        healthItem.setCadence(TextInputUtils.getIntValue(waistInput));
        healthItem.setStride(waistUnitSpinner.getSelectedIndex());
        healthItem.setRating(activityLevelSpinner.getSelectedIndex());
        // The result goes back under the same "intent_item" key that ResultFragment reads in
        // onActivityResult.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("intent_item", healthItem);
        App.sendEvent("Update_Item", "Health_Calculator", "");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Returns true only when every check passes. At the first failing field it sets the error,
     * scrolls to that field and returns false, so later fields go unchecked until that one is
     * fixed. An age of 4, for example, fails before any unit check runs.
     */
    private boolean validateInputs() {
        if (TextInputUtils.getIntValue(ageInput) < 5) {
            ageInput.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), ageInput);
        } else if (!InputRangeValidator.isValidTarget(weightInput, weightUnitSpinner)) {
            weightInput.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), weightInput);
            return false;
        } else if (!InputRangeValidator.isValidWeight(heightInput, heightUnitSpinner)) {
            heightInput.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), heightInput);
        } else if (!InputRangeValidator.isValidTargetOrUnset(waistInput, waistUnitSpinner, false)) {
            waistInput.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), waistInput);
        } else if (!InputRangeValidator.isValidWeightOrUnset(hipInput, hipUnitSpinner, false)) {
            hipInput.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), hipInput);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onInit() {
        super.onInit();
        ageInput = findViewById(R.id.age);
        genderSpinner = findViewById(R.id.gender);
        weightInput = findViewById(R.id.weight);
        heightInput = findViewById(R.id.height);
        waistInput = findViewById(R.id.waist);
        hipInput = findViewById(R.id.hip);
        weightUnitSpinner = findViewById(R.id.weight_unit);
        heightUnitSpinner = findViewById(R.id.height_unit);
        waistUnitSpinner = findViewById(R.id.waist_unit);
        hipUnitSpinner = findViewById(R.id.hip_unit);
        activityLevelSpinner = findViewById(R.id.activity_level);
        calculateButton = findViewById(R.id.calculate_health);

        ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this,
                R.array.gender, R.layout.row_simple_spinner_item);
        ArrayAdapter<CharSequence> weightAdapter = ArrayAdapter.createFromResource(this,
                R.array.weight_unit_2, R.layout.row_simple_spinner_item);
        ArrayAdapter<CharSequence> heightAdapter = ArrayAdapter.createFromResource(this,
                R.array.height_unit_2, R.layout.row_simple_spinner_item);
        // One adapter built from waist_hip_unit_2 backs both the waist and hip unit spinners.
        ArrayAdapter<CharSequence> waistHipAdapter = ArrayAdapter.createFromResource(this,
                R.array.waist_hip_unit_2, R.layout.row_simple_spinner_item);
        ArrayAdapter<CharSequence> activityAdapter = ArrayAdapter.createFromResource(this,
                R.array.activity_level, R.layout.row_simple_spinner_item);
        genderSpinner.setAdapter(genderAdapter);
        weightUnitSpinner.setAdapter(weightAdapter);
        heightUnitSpinner.setAdapter(heightAdapter);
        waistUnitSpinner.setAdapter(waistHipAdapter);
        hipUnitSpinner.setAdapter(waistHipAdapter);
        activityLevelSpinner.setAdapter(activityAdapter);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (healthItem == null) {
            healthItem = UserDetailsDao.getUserDetails();
        }
        genderSpinner.setSelectedIndex(healthItem.getReps());
        // The age shown is computed from the item's timestamp with AgeUtils, not taken from the
        // stored sets value.
        TextInputUtils.setIntText(ageInput, AgeUtils.getAgeInYears(healthItem.getTimestamp()));
        TextInputUtils.setFormattedFloat(weightInput, healthItem.getWeightKg());
        TextInputUtils.setFormattedFloat(heightInput, healthItem.getBodyFat());
        // Waist and hip stay empty when stored as 0 or less instead of showing 0.
        if (healthItem.getCadence() > 0) {
            TextInputUtils.setIntText(waistInput, healthItem.getCadence());
        }
        if (healthItem.getWarmup() > 0) {
            TextInputUtils.setIntText(hipInput, healthItem.getWarmup());
        }
        weightUnitSpinner.setSelectedIndex(healthItem.getIntensity());
        heightUnitSpinner.setSelectedIndex(healthItem.getPace());
        hipUnitSpinner.setSelectedIndex(healthItem.getCooldown());
        waistUnitSpinner.setSelectedIndex(healthItem.getStride());
        activityLevelSpinner.setSelectedIndex(healthItem.getRating());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_health_calculator);
        setupToolbar(R.id.app_toolbar, R.string.title_edit_values, true);
        healthItem = (ExerciseStats) getIntent().getParcelableExtra("intent_item");
        if (savedInstanceState != null && savedInstanceState.containsKey("intent_item")) {
            healthItem = savedInstanceState.getParcelable("intent_item");
        }
        onInit();
        onLoad();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key that onCreate checks when the activity is recreated.
        outState.putParcelable("intent_item", healthItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank age gets the "enter the field" message instead of the range message and
                // ends the click there.
                if (TextInputUtils.isBlank(ageInput.getText().toString())) {
                    ageInput.setError(getString(R.string.error_enter_the_field));
                    FormValidator.scrollToView(findViewById(R.id.root_scroll_view), ageInput);
                } else if (FormValidator.checkRequiredFields(getActivity(), weightInput, heightInput, waistInput, hipInput)) {
                    // validateInputs has already shown the error and scrolled, so the click just
                    // stops.
                    if (!validateInputs()) {
                        return;
                    }
                    returnHealthItem();
                }
            }
        });
    }
}
