/*
 * Edits one saved weight record: it arrives as an intent extra or from saved state, its weights
 * are converted into the user's default unit, and they are shown with BMI, body fat, muscle, ideal
 * weight, percentage change and distance from the goal. onCreate restores state, then onInit binds
 * views and onLoad fills them. onStart calls onRefresh, which attaches the listeners, so scale
 * drags and unit changes go through refreshResults and updateGoalVariation. The record's fields
 * carry this screen's values: calories the new weight, fat the previous weight, servings the unit
 * position, sodium BMI, protein body fat, sugar goal variation, label the tags as JSON.
 */
package com.solvizo.healthmate.health.weight;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.common.base.model.ChipItem;
import app.dialog.DialogBuilder;
import app.prefs.AppPreferences;
import app.core.text.TextInputUtils;
import app.core.tips.ui.ScaleView2;
import app.core.selection.ArrowDropdownView;

import com.android.droidinfinity.commonutilities.widgets.advanced.ScaleView;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.layout.ChipLayout;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.layout.NestedScrollLayout;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.health_tools.calculator.formulas.HealthFormulas;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.model.goal.Interval;
import com.solvizo.healthmate.model.goal.WeightGoal;
import com.solvizo.healthmate.ui.tags.TagDialogs;
import com.solvizo.healthmate.util.InputRangeValidator;
import com.solvizo.healthmate.util.UnitConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UpdateWeightActivity extends BaseActivity implements View.OnClickListener, ArrowDropdownView.OnItemSelectedListener {

    ScaleView scaleView;
    InputText newWeight;
    InputText previousWeight;
    Spinner newWeightUnit;
    Spinner previousWeightUnit;
    DateTimeLayout dateTime;
    LabelInputView bmi;
    LabelInputView fatMass;
    LabelInputView muscle;
    LabelInputView idealWeight;
    LabelInputView percentageChange;
    LabelInputView variationFromGoal;
    InputText notes;
    ChipLayout chipView;

    FloatingActionButton updateButton;

    /**
     * Record being edited, set from saved state in onCreate or from the intent in onLoad; the save
     * path mutates it in place before handing it to the DAO and Google Fit.
     */
    MealEntry2 weightItem;
    /**
     * Cached user details, filled lazily by getProfile; refreshResults and onLoad overwrite its
     * weight and unit, and the save path reads this field directly, so it relies on onLoad having
     * loaded it.
     */
    ExerciseStats profile;
    /**
     * Chips restored from saved state; when non-null, onLoad shows these instead of parsing the
     * record's label JSON.
     */
    ArrayList<ChipItem> tags;
    /**
     * Goal parsed in onLoad from the latest goal record; it stays null when none exists, and
     * updateGoalVariation then does nothing.
     */
    WeightGoal goal;
    /**
     * Percent distance from the goal shown on screen; it is written into the record's sugar value
     * on save and is zero whenever no goal applies.
     */
    float goalVariation;

    // Tracks which unit the entered weights are currently converted to
    private static boolean metricUnitSelected = true;

    /**
     * Recomputes the derived fields from the weight text and selected unit: the cached profile
     * takes the new weight, and the formula results are read by position (0 BMI, 1 ideal weight, 2
     * body fat, 4 muscle). A null result returns early and leaves the old values on screen.
     */
    private void refreshResults() {
        float weight = TextInputUtils.getFloatValue(newWeight);
        int unitPos = newWeightUnit.getSelectedPosition();
        ExerciseStats data = getProfile();

        data.setWeight(weight);
        data.setWeightUnit(unitPos);

        ArrayList<Interval> items = HealthFormulas.calculateResults(this, data);
        if (items == null) {
            return;
        }

        TextInputUtils.setFormattedFloat(bmi, items.get(0).getValue());
        TextInputUtils.setFormattedFloat(fatMass, items.get(2).getValue());
        // Percentage change needs a previous weight; records whose previous weight is not positive
        // show the placeholder instead.
        if (weightItem.getFat() > 0) {
            TextInputUtils.setFormattedFloat(percentageChange, HealthFormulas.percentChange(weight, TextInputUtils.getFloatValue(previousWeight)));
            percentageChange.setText(percentageChange.getText().toString() + " %");
        } else {
            percentageChange.setText(getString(R.string.string_placeholder) + " %");
        }
        String[] weightUnits = getResources().getStringArray(R.array.weight_unit);

        // Muscle and ideal weight are used as kilograms and converted to pounds only when the unit
        // position is not 0.
        if (unitPos == 0) {
            TextInputUtils.setFormattedFloat(muscle, items.get(4).getValue());
            TextInputUtils.setFormattedFloat(idealWeight, items.get(1).getValue());
        } else {
            TextInputUtils.setFormattedFloat(muscle, UnitConverter.kgToLb(items.get(4).getValue()));
            TextInputUtils.setFormattedFloat(idealWeight, UnitConverter.kgToLb(items.get(1).getValue()));
        }

        muscle.setText(muscle.getText().toString() + " " + weightUnits[unitPos]);
        idealWeight.setText(idealWeight.getText().toString() + " " + weightUnits[unitPos]);
        fatMass.setText(fatMass.getText().toString() + " %");

        // Goal variation is reset to zero, and would be saved as zero, when there is no parsed
        // goal, the weight_goal_set preference is off, or the record's date lies past the goal's
        // end date.
        if (goal == null || !AppPreferences.getBoolean("weight_goal_set", false) ||
                dateTime.getCalendar().getTimeInMillis() > goal.getEndDate()) {
            goalVariation = 0;
            variationFromGoal.setText(R.string.error_goal_not_set);
        } else {
            updateGoalVariation();
        }
    }

    /**
     * Loads the user details from UserDetailsDao on first use only and returns the cached object
     * afterwards.
     */
    private ExerciseStats getProfile() {
        if (profile != null) {
            return profile;
        }
        profile = UserDetailsDao.getUserDetails();
        return profile;
    }

    /**
     * Opens the tag dialog preloaded with the current chips; on selection the chip layout is
     * rebuilt from scratch and made INVISIBLE, keeping its space, when nothing is picked.
     */
    private void openTagSelector() {
        TagDialogs.showSelectTagDialog(this, R.id.navigation_weight_tracker, chipView.getChips(), new TagDialogs.TagSelectionListener() {
            @Override
            public void onTagsSelected(ArrayList<ChipItem> items) {
                chipView.setVisibility(items.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                chipView.clearChips();
                for (ChipItem item : items) {
                    chipView.addChip(item);
                }
                chipView.layoutChips();
            }
        });
    }

    @Override
    public void onInit() {
        super.onInit();
        scaleView = findViewById(R.id.weight_scale);
        // The scale's unit label follows the default_weight_unit preference, the same unit onLoad
        // converts stored weights into.
        scaleView.setUnitText(getResources().getStringArray(R.array.weight_unit)[AppPreferences.getInt("default_weight_unit", 0)]);

        newWeight = findViewById(R.id.new_weight);
        previousWeight = findViewById(R.id.previous_weight);
        newWeightUnit = findViewById(R.id.new_weight_unit);
        previousWeightUnit = findViewById(R.id.previous_weight_unit);
        dateTime = findViewById(R.id.date_time);
        dateTime.setPickerLauncher(this);
        dateTime.setEnabled(false);
        bmi = findViewById(R.id.bmi);
        fatMass = findViewById(R.id.fat_mass);
        muscle = findViewById(R.id.muscle);
        idealWeight = findViewById(R.id.ideal_weight);
        percentageChange = findViewById(R.id.percentage_change);
        variationFromGoal = findViewById(R.id.variation_from_goal);
        chipView = findViewById(R.id.chip_view);
        notes = findViewById(R.id.notes);
        updateButton = findViewById(R.id.update_weight);

        newWeightUnit.setItems(R.array.weight_unit_2);
        previousWeightUnit.setItems(R.array.weight_unit_2);

        newWeightUnit.setEnabled(false);
        previousWeightUnit.setEnabled(false);

        fatMass.setLabel(getString(R.string.label_body_fat) + " " + getString(R.string.label_percentage_1));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only when the record already exists here (restored from saved state) is a runnable
        // queued on the scale; it runs after onLoad returns, so it reads the weight text filled in
        // below.
        if (weightItem != null) {
            scaleView.post(new Runnable() {
                @Override
                public void run() {
                    if (scaleView == null) {
                        return;
                    }
                    scaleView.setValue(TextInputUtils.getFloatValue(newWeight));
                }
            });
        }

        // A fresh launch takes the record from the intent extra; after recreation the restored
        // copy is kept.
        if (weightItem == null) {
            weightItem = getIntent().getParcelableExtra("intent_item");
        }

        if (weightItem != null) {
            int defaultWeightUnitPos = AppPreferences.getInt("default_weight_unit", 0);
            previousWeightUnit.setSelection(defaultWeightUnitPos);
            newWeightUnit.setSelection(defaultWeightUnitPos);
            // Stored weights are converted only when their stored unit differs from the default;
            // for example, 70 kg viewed with pounds as default shows about 154.3.
            if (defaultWeightUnitPos != weightItem.getServings()) {
                if (defaultWeightUnitPos == 0) {
                    TextInputUtils.setFormattedFloat(newWeight, UnitConverter.lbToKg(weightItem.getCalories()));
                    TextInputUtils.setFormattedFloat(previousWeight, UnitConverter.lbToKg(weightItem.getFat()));
                } else {
                    TextInputUtils.setFormattedFloat(newWeight, UnitConverter.kgToLb(weightItem.getCalories()));
                    TextInputUtils.setFormattedFloat(previousWeight, UnitConverter.kgToLb(weightItem.getFat()));
                }
            } else {
                TextInputUtils.setFormattedFloat(newWeight, weightItem.getCalories());
                TextInputUtils.setFormattedFloat(previousWeight, weightItem.getFat());
            }

            // A previous weight of zero or less hides the previous-weight row and its unit.
            if (!(weightItem.getFat() > 0)) {
                previousWeight.setVisibility(View.GONE);
                previousWeightUnit.setVisibility(View.GONE);
            }

            dateTime.setCalendar(weightItem.getDuration());
            scaleView.setValue(TextInputUtils.getFloatValue(newWeight));

            // BMI and body fat come straight from the stored record; muscle and ideal weight below
            // are recomputed from the stored weight in its stored unit.
            TextInputUtils.setFormattedFloat(bmi, weightItem.getSodium());
            TextInputUtils.setFormattedFloat(fatMass, weightItem.getProtein());
            if (weightItem.getFat() > 0) {
                TextInputUtils.setFormattedFloat(percentageChange, HealthFormulas.percentChange(TextInputUtils.getFloatValue(newWeight), TextInputUtils.getFloatValue(previousWeight)));
                percentageChange.setText(percentageChange.getText().toString() + " %");
            } else {
                percentageChange.setText(getString(R.string.string_placeholder) + " %");
            }

            ExerciseStats data = getProfile();

            data.setWeight(weightItem.getCalories());
            data.setWeightUnit(weightItem.getServings());

            String[] weightUnits = getResources().getStringArray(R.array.weight_unit);


            ArrayList<Interval> items = HealthFormulas.calculateResults(this, data);
            if (items != null) {
                // Results are converted to pounds when the display unit is not position 0, the
                // same rule refreshResults applies.
                if (newWeightUnit.getSelectedPosition() == 0) {
                    TextInputUtils.setFormattedFloat(muscle, items.get(4).getValue());
                    TextInputUtils.setFormattedFloat(idealWeight, items.get(1).getValue());
                } else {
                    TextInputUtils.setFormattedFloat(muscle, UnitConverter.kgToLb(items.get(4).getValue()));
                    TextInputUtils.setFormattedFloat(idealWeight, UnitConverter.kgToLb(items.get(1).getValue()));
                }

                muscle.setText(muscle.getText().toString() + " " + weightUnits[newWeightUnit.getSelectedPosition()]);
                idealWeight.setText(idealWeight.getText().toString() + " " + weightUnits[newWeightUnit.getSelectedPosition()]);
            }
            fatMass.setText(fatMass.getText().toString() + " %");

            // Tags are parsed from the record's JSON label only when none were restored; a null or
            // empty list hides the chips.
            if (tags == null) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<ChipItem>>() {
                }.getType();

                tags = gson.fromJson(weightItem.getLabel(), type);
            }

            if (tags != null && tags.size() > 0) {
                chipView.clearChips();
                for (ChipItem item : tags) {
                    chipView.addChip(item);
                }
                chipView.layoutChips();
                chipView.setVisibility(View.VISIBLE);
            } else {
                chipView.setVisibility(View.INVISIBLE);
            }

            // Looks up the latest goal of the preferred goal type for the record's date; the
            // variation shown is the value stored on the record, not a fresh calculation.
            SessionRecord weightGoal = GoalDao.getLatestGoal(
                    AppPreferences.getInt("weight_goal_type", 1),
                    weightItem.getDuration());

            if (weightGoal != null) {
                Type type = new TypeToken<WeightGoal>() {
                }.getType();
                goal = new Gson().fromJson(weightGoal.getData(), type);

                goalVariation = weightItem.getSugar();
                TextInputUtils.setFormattedFloat(variationFromGoal, goalVariation);
                variationFromGoal.setText(variationFromGoal.getText() + " %");
            } else {
                goalVariation = 0;
                variationFromGoal.setText(R.string.error_goal_not_set);
            }
        }
    }

    // Computes how far the new weight is from the goal weight, in percent
    public void updateGoalVariation() {

        if (goal == null) {
            return;
        }

        // Both weights are brought into the default unit before comparing: the goal by its own
        // stored unit, the entered weight by the selected spinner position.
        float goalWeight = goal.getTargetWeight();
        float targetWeight = TextInputUtils.getFloatValue(newWeight);
        int goalWeightUnit = newWeightUnit.getSelectedPosition();
        int goalUnit = goal.getWeightUnit();

        if (AppPreferences.getInt("default_weight_unit", 0) == 0) {
            if (goalUnit == 1) {
                goalWeight = UnitConverter.lbToKg(goalWeight);
            }
            if (goalWeightUnit == 1) {
                targetWeight = UnitConverter.lbToKg(targetWeight);
            }
        } else {
            if (goalUnit == 0) {
                goalWeight = UnitConverter.kgToLb(goalWeight);
            }
            if (goalWeightUnit == 0) {
                targetWeight = UnitConverter.kgToLb(targetWeight);
            }
        }

        // The ratio is always larger over smaller, so for positive weights the result is never
        // negative and tells only how far, not which direction. Example: 80 entered against a goal
        // of 70 gives 80/70 = 1.1429, so 14.29 %. A zero on the smaller side makes the ratio
        // infinite.
        if (AppPreferences.getInt("weight_goal_type", 1) == 1) {
            if (targetWeight > goalWeight) {
                goalVariation = (targetWeight / goalWeight);
            } else {
                goalVariation = (goalWeight / targetWeight);
            }
        } else {
            if (targetWeight >= goalWeight) {
                goalVariation = (targetWeight / goalWeight);
            } else {
                goalVariation = (goalWeight / targetWeight);
            }
        }
        goalVariation = goalVariation * 100 - 100;

        TextInputUtils.setFormattedFloat(variationFromGoal, goalVariation);
        variationFromGoal.setText(variationFromGoal.getText() + " %");
    }

    @Override
    public void onItemSelected(View view, int position) {
        switch (view.getId()) {
            case R.id.new_weight_unit:
                // The scale is synced before the early return, so it matches the text even when no
                // conversion happens.
                scaleView.setValue(TextInputUtils.getFloatValue(newWeight));

                if (metricUnitSelected && position == 0 || !metricUnitSelected && position == 1) {
                    return;
                }

                String[] weightUnit = getResources().getStringArray(R.array.weight_unit);
                previousWeightUnit.setSelection(position);
                float value = TextInputUtils.getFloatValue(newWeight);

                if (position == 0) {
                    TextInputUtils.setFormattedFloat(newWeight, UnitConverter.lbToKg(value));
                    TextInputUtils.setFormattedFloat(previousWeight, UnitConverter.lbToKg(TextInputUtils.getFloatValue(previousWeight)));
                } else {
                    TextInputUtils.setFormattedFloat(newWeight, UnitConverter.kgToLb(value));
                    TextInputUtils.setFormattedFloat(previousWeight, UnitConverter.kgToLb(TextInputUtils.getFloatValue(previousWeight)));
                }

                scaleView.setValue(TextInputUtils.getFloatValue(newWeight));
                scaleView.setUnitText(weightUnit[position]);
                refreshResults();
                // The flag flips last, so it records the unit now shown.
                metricUnitSelected = !metricUnitSelected;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateWeightActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.placeholder:
            case R.id.chip_view:
                openTagSelector();
                break;

            case R.id.update_weight:
                // On a valid weight the tags become JSON (null when there are no chips), each
                // displayed value is copied into the record, and it is written through
                // WeightTrackerDao before the profile update and the Google Fit write.
                if (InputRangeValidator.isValidTarget(newWeight, newWeightUnit)) {

                    String mTags = null;

                    if (chipView.getChips().size() > 0) {
                        Type type = new TypeToken<List<ChipItem>>() {
                        }.getType();

                        mTags = new Gson().toJson(chipView.getChips(), type);
                    }

                    weightItem.setCalories(TextInputUtils.getFloatValue(newWeight));
                    weightItem.setServings(newWeightUnit.getSelectedPosition());
                    weightItem.setFat(TextInputUtils.getFloatValue(previousWeight));
                    weightItem.setSodium(TextInputUtils.getFloatValue(bmi));
                    weightItem.setProtein(TextInputUtils.getFloatValue(fatMass));
                    weightItem.setSugar(goalVariation);
                    weightItem.setNotes(TextInputUtils.getText(notes));
                    weightItem.setLabel(mTags);

                    WeightTrackerDao.update(weightItem);

                    // The profile's weight is updated only when its getDurationSec() value equals
                    // this record's count, the same value used as the id for deletion.
                    if (profile.getDurationSec() == weightItem.getCount()) {
                        UserDetailsDao.updateWeight(weightItem);
                    }
                    GoogleFitWriter.insertWeightAndBodyFat(this, weightItem);
                    App.sendEvent("Update_Item", "Weight", "");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    newWeight.setError(getString(R.string.error_enter_valid_value));
                }
                break;
            // Tapping BMI, ideal weight or body fat shows an explanatory alert, held in the
            // inherited dialog field.
            case R.id.bmi:
                dialog = DialogBuilder.showAlert(getActivity(),
                        getString(R.string.info_bmi_1),
                        getString(R.string.info_bmi_2)
                );
                break;
            case R.id.ideal_weight:
                dialog = DialogBuilder.showAlert(getActivity(),
                        getString(R.string.info_ideal_weight_1),
                        getString(R.string.info_ideal_weight_2)
                );
                break;
            case R.id.fat_mass:
                dialog = DialogBuilder.showAlert(getActivity(),
                        getString(R.string.info_body_fat_1),
                        getString(R.string.info_body_fat_2)
                );
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The record and chips are restored before onInit and onLoad run, so onLoad skips the
        // intent and the label JSON when they were saved.
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_update_weight);
        setupToolbar(R.id.app_toolbar, R.string.title_update_weight, true);

        getActivity().trackScreen("Update Weight");

        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("ss.key_intent_item")) {
                weightItem = savedInstanceState.getParcelable("ss.key_intent_item");
            }

            if (savedInstanceState.containsKey("ss.key.tags")) {
                tags = savedInstanceState.getParcelableArrayList("ss.key.tags");
            }

        }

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

            // Deletion is refused while only one weight record exists; otherwise the confirm
            // action deletes by the record's count, removes it from Google Fit and returns
            // RESULT_OK.
            if (WeightTrackerDao.getCount() > 1) {
                dialog = DialogBuilder.showDeleteConfirm(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WeightTrackerDao.deleteById(weightItem.getCount());
                        GoogleFitWriter.deleteWeight(getActivity(), weightItem);
                        App.sendEvent("Delete_Item", "Weight", "");
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } else {
                DialogBuilder.showMessage(this, getString(R.string.error_min_weight_record));
            }

        }

        // Every menu selection, including delete, still falls through to the base handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The chips currently shown are captured into tags so they survive recreation in place of
        // the label JSON.
        tags = chipView.getChips();
        outState.putParcelable("ss.key_intent_item", weightItem);
        outState.putParcelableArrayList("ss.key.tags", tags);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs onRefresh on each start, which attaches the listeners.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Each scale change scrolls the page to the top, writes the value into the weight field
        // and recomputes every derived field.
        scaleView.setScaleListener(new ScaleView2.ValueListener() {
            @Override
            public void onValueChanged(float value) {
                ((NestedScrollLayout) findViewById(R.id.root_scroll_view)).smoothScrollTo(0, 0);
                TextInputUtils.setFormattedFloat(newWeight, value);
                refreshResults();
            }
        });

        newWeightUnit.setOnItemSelectedListener(this);
        findViewById(R.id.placeholder).setOnClickListener(this);
        chipView.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        bmi.setOnClickListener(this);
        fatMass.setOnClickListener(this);
        idealWeight.setOnClickListener(this);
    }
}
