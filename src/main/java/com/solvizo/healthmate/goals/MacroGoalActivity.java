/*
 * Edits the daily macro goal: calories plus fat, carb and protein percentages, with gram amounts
 * derived from them. onCreate looks up the views and registers the text watchers and save click;
 * the first onStart loads the latest stored goal, or a computed default. Each edit to calories or
 * a percent runs updateMacros to refresh the grams. Saving checks the inputs, requires the
 * percents to total 100, and stores a Nutrition as JSON in a SessionRecord with count 4 through
 * GoalDao.
 */
package com.solvizo.healthmate.goals;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.text.ChartFormatter;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.goals.targets.DailyGoals;
import com.solvizo.healthmate.model.goal.Nutrition;
import com.solvizo.healthmate.model2.SessionRecord;

import java.lang.reflect.Type;

public class MacroGoalActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener {

    InputText caloriesInput, fatInput, proteinInput, carbInput, fatGmInput, proteinGmInput, carbGmInput;
    FloatingActionButton addButton;
    /**
     * Latest stored macro goal from onLoad, or null; onClick uses it to choose between insert and
     * update and replaces it with any record it inserts.
     */
    SessionRecord goal;
    /**
     * Set on the first onStart so onLoad runs once and a later restart does not overwrite edits in
     * progress.
     */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_macro_goal);
        setupToolbar(R.id.app_toolbar, R.string.title_macro, true);
        getActivity().trackScreen("Macro Goal");
        // onInit must run first, because onRefresh registers listeners on the views that onInit
        // looks up.
        onInit();
        onRefresh();
    }

    @Override
    public void onInit() {
        super.onInit();
        addButton = (FloatingActionButton) findViewById(R.id.add_goal);
        caloriesInput = (InputText) findViewById(R.id.calories);
        fatInput = (InputText) findViewById(R.id.fat);
        carbInput = (InputText) findViewById(R.id.carb);
        proteinInput = (InputText) findViewById(R.id.protein);

        fatGmInput = (InputText) findViewById(R.id.fat_gm);
        carbGmInput = (InputText) findViewById(R.id.carb_gm);
        proteinGmInput = (InputText) findViewById(R.id.protein_gm);

        caloriesInput.setLabel(getString(R.string.label_calories) +
                " (" + getString(R.string.label_calorie_unit) + ")");
        fatGmInput.setLabel(getString(R.string.label_fat) +
                " (" + getString(R.string.label_macro_unit) + ")");
        carbGmInput.setLabel(getString(R.string.label_carb) +
                " (" + getString(R.string.label_macro_unit) + ")");
        proteinGmInput.setLabel(getString(R.string.label_protein) +
                " (" + getString(R.string.label_macro_unit) + ")");
        // Appends " (%)" to each percent field's existing label.
        fatInput.setLabel(fatInput.getLabel() + " (" + "%" + ")");
        carbInput.setLabel(carbInput.getLabel() + " (" + "%" + ")");
        proteinInput.setLabel(proteinInput.getLabel() + " (" + "%" + ")");
    }

    private void updateMacros() {
        // An exception from any step is caught and dropped, leaving the gram fields as they were.
        try {
            // Calories are read as an int but held as a float, so the gram formulas divide in
            // float arithmetic instead of truncating.
            float calorieCount = TextInputUtils.getIntValue(caloriesInput);
            Nutrition nutrition = new Nutrition();
            nutrition.setCarb(TextInputUtils.getIntValue(carbInput));
            nutrition.setFat(TextInputUtils.getIntValue(fatInput));
            nutrition.setProtein(TextInputUtils.getIntValue(proteinInput));

            // Grams are shown only for a complete split: the three percents must add to exactly
            // 100 and calories must be nonzero.
            if (nutrition.getCarb() + nutrition.getFat() + nutrition.getProtein() == 100 &&
                    calorieCount != 0) {
                // Percent of calories to grams: 9 kcal per gram of fat, 4 per gram of carb and protein
                TextInputUtils.setFormattedFloat(fatGmInput,
                        (nutrition.getFat() * calorieCount) / 900);
                // For 2000 kcal at 30/50/20 percent fat/carb/protein: fat 30*2000/900 ≈ 66.67 g,
                // carb 50*2000/400 = 250 g, protein 20*2000/400 = 100 g.
                TextInputUtils.setFormattedFloat(carbGmInput,
                        (nutrition.getCarb() * calorieCount) / 400);
                TextInputUtils.setFormattedFloat(proteinGmInput,
                        (calorieCount * nutrition.getProtein()) / 400);
            } else {
                // A split such as 30+50+25 = 105, or 0 calories, lands here.
                fatGmInput.setText(R.string.string_placeholder);
                carbGmInput.setText(R.string.string_placeholder);
                proteinGmInput.setText(R.string.string_placeholder);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the first onStart. It loads the latest macro goal, or a computed default when none
     * exists.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        // Type 4 selects macro goals, matching the count given to records saved in onClick.
        goal = GoalDao.getLatestGoal(4,
                System.currentTimeMillis());
        Nutrition nutrition;

        if (goal == null) {
            nutrition = DailyGoals
                    .computeMacroGoals(System.currentTimeMillis());
        } else {
            Type objectType = new TypeToken<Nutrition>() {}.getType();
            // The label holds the JSON written by onClick; Gson rebuilds the Nutrition from it
            // using the TypeToken type.
            nutrition = new Gson().fromJson(goal.getLabel(), objectType);
        }

        TextInputUtils.setIntText(caloriesInput, nutrition.getCalories());
        TextInputUtils.setIntText(fatInput, nutrition.getFat());
        TextInputUtils.setIntText(carbInput, nutrition.getCarb());
        TextInputUtils.setIntText(proteinInput, nutrition.getProtein());

        // Stored grams are written after the percents, so they are what the fields end up showing
        // even if the percent writes fire the watcher.
        TextInputUtils.setFormattedFloat(fatGmInput, nutrition.getFatGm());
        TextInputUtils.setFormattedFloat(carbGmInput, nutrition.getCarbGm());
        TextInputUtils.setFormattedFloat(proteinGmInput, nutrition.getProteinGm());
    }

    /**
     * Left empty; TextWatcher requires this callback and the one below, and only afterTextChanged
     * does work.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence,
                                  int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before,
                              int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every change to calories or a percent field, keeping the grams in step with
        // what was typed.
        updateMacros();
    }

    @Override
    public void onBackPressed() {
        // The qualified super call in the dialog listener bypasses this override, so confirming
        // closes the screen instead of reopening the dialog.
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MacroGoalActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_goal) {
            TextView[] textViews = new TextView[]{caloriesInput, fatInput, proteinInput, carbInput};
            if (!FormValidator.checkRequiredFields(getActivity(), textViews)) {
                return;
            }

            if (!FormValidator.checkValidNumbers(getActivity(),
                    caloriesInput, fatInput, proteinInput, carbInput)) {
                return;
            }

            Nutrition nutrition = new Nutrition();
            nutrition.setCalories(TextInputUtils.getIntValue(caloriesInput));
            nutrition.setCarb(TextInputUtils.getIntValue(carbInput));
            nutrition.setFat(TextInputUtils.getIntValue(fatInput));
            nutrition.setProtein(TextInputUtils.getIntValue(proteinInput));

            // The percents must total exactly 100: 30+50+20 passes, while 30+50+25 shows the
            // invalid-split snackbar and keeps the screen open.
            if (nutrition.getCarb() + nutrition.getFat() + nutrition.getProtein() != 100) {
                showShortSnackbarRes(R.string
                        .error_macro_invalid_split);
                return;
            }

            // Grams come from the gram fields as last filled by updateMacros or onLoad; they are
            // not recomputed here.
            nutrition.setCarbGm(TextInputUtils.getFloatValue(carbGmInput));
            nutrition.setFatGm(TextInputUtils.getFloatValue(fatGmInput));
            nutrition.setProteinGm(TextInputUtils.getFloatValue(proteinGmInput));

            Type objectType = new TypeToken<Nutrition>() {}.getType();
            String jsonText;

            // A goal from today is updated in place, otherwise a new goal is stored
            if (goal == null) {
                // With no stored goal, a new record with count 4 and the current time is inserted
                // and becomes the goal this screen holds.
                goal = new SessionRecord();
                goal.setCount(4);
                goal.setTimestamp(System.currentTimeMillis());
                jsonText = new Gson().toJson(nutrition, objectType);
                goal.setLabel(jsonText);
                GoalDao.insertGoal(goal);
                App.sendEvent("Add_Item", "Goal", "Macro");
            } else if (ChartFormatter.isToday(goal.getTimestamp())) {
                // Today's record keeps its timestamp; only its JSON label is replaced.
                jsonText = new Gson().toJson(nutrition, objectType);
                goal.setLabel(jsonText);
                GoalDao.updateGoal(goal);
                App.sendEvent("Update_Item", "Goal", "Macro");
            } else {
                // The older record is left as it was, and a fresh one dated now is inserted.
                goal = new SessionRecord();
                goal.setCount(4);
                goal.setTimestamp(System.currentTimeMillis());
                jsonText = new Gson().toJson(nutrition, objectType);
                goal.setLabel(jsonText);
                GoalDao.insertGoal(goal);
                App.sendEvent("Add_Item", "Goal", "Macro");
            }

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Only calories and the percents are watched, so updateMacros writing the gram fields does
        // not trigger itself.
        caloriesInput.addTextChangedListener(this);
        fatInput.addTextChangedListener(this);
        carbInput.addTextChangedListener(this);
        proteinInput.addTextChangedListener(this);

        addButton.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!loaded) {
            loaded = true;
            onLoad();
        }
    }
}
