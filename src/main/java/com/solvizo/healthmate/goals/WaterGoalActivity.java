/*
 * Edits the daily water intake goal. onCreate looks up the views and loads the latest stored goal,
 * or a computed default, converting a stored amount to the unit set in preferences. Each onStart
 * sets the save click. Saving requires an amount above 0, stores a WaterLog as JSON in a
 * SessionRecord with count 3 through GoalDao, and sets water_goal_set in preferences before
 * finishing with RESULT_OK.
 */
package com.solvizo.healthmate.goals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.text.ChartFormatter;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import app.prefs.AppPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.goals.targets.DailyGoals;
import com.solvizo.healthmate.model.goal.WaterLog;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.util.UnitConverter;

import java.lang.reflect.Type;

public class WaterGoalActivity extends BaseActivity implements
        View.OnClickListener {

    InputText waterIntakeInput;
    Spinner unitSpinner;
    FloatingActionButton addButton;
    /**
     * Latest stored water goal or null; onClick uses it to choose between insert and update.
     */
    SessionRecord goal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_water_goal);
        setupToolbar(R.id.app_toolbar, R.string.label_water_intake, true);
        getActivity().trackScreen("Water Intake Goal");
        onInit();
        onLoad();
    }

    @Override
    public void onInit() {
        super.onInit();
        addButton = (FloatingActionButton) findViewById(R.id.add_goal);
        waterIntakeInput = (InputText) findViewById(R.id.goal_water_intake);
        unitSpinner = (Spinner) findViewById(R.id.goal_water_unit);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this, R.array.water_unit,
                        R.layout.row_simple_spinner_item);
        unitSpinner.setAdapter(adapter);
        // Disabled, so the unit cannot be picked here; onLoad sets its index and onClick reads it
        // back.
        unitSpinner.setEnabled(false);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Type 3 selects water goals, matching the count given to records saved in onClick.
        goal = GoalDao.getLatestGoal(3,
                System.currentTimeMillis());
        WaterLog target;

        if (goal == null) {
            // The computed default is shown with the unit it carries; no conversion is applied to
            // it.
            target = DailyGoals.computeWaterGoal(System.currentTimeMillis());
        } else {
            Type objectType = new TypeToken<WaterLog>() {}.getType();
            target = new Gson().fromJson(goal.getLabel(), objectType);

            // Convert the stored amount when the preferred unit has changed
            int unit = AppPreferences.getInt("default_water_unit", 0);
            // Unit 0 is litres and any other value is fluid ounces, going by the conversions
            // below; a goal saved in fl oz with preference 0 is converted to litres and relabelled
            // unit 0.
            if (unit != target.getUnit()) {
                float amount = target.getAmount();
                if (unit == 0) {
                    amount = UnitConverter.flOzToLitres(amount);
                } else {
                    amount = UnitConverter.litresToFlOz(amount);
                }
                target.setAmount(amount);
                target.setUnit(unit);
            }
        }

        TextInputUtils.setFormattedFloat(waterIntakeInput,
                target.getAmount(),
                true);
        // The spinner position is the unit code itself, so the entries of R.array.water_unit must
        // follow the code order.
        unitSpinner.setSelectedIndex(target.getUnit());
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached only through the dialog's listener; the qualified super call skips this
                // override.
                WaterGoalActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // setOnClickListener replaces any earlier listener, so repeating this on every onStart
        // leaves one listener.
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_goal) {
            if (!FormValidator.checkRequiredFields(getActivity(), new TextView[]{waterIntakeInput})) {
                return;
            }
            // Written as !(value > 0), so zero, negative values and NaN are all rejected.
            if (!(TextInputUtils.getFloatValue(waterIntakeInput) > 0)) {
                waterIntakeInput.setError(getString(R.string.error_enter_valid_value));
                return;
            }

            WaterLog target = new WaterLog();
            target.setAmount(TextInputUtils.getFloatValue(waterIntakeInput));
            // The spinner is disabled, so this is the unit onLoad selected, matching the amount
            // shown.
            target.setUnit(unitSpinner.getSelectedIndex());

            Type objectType = new TypeToken<WaterLog>() {}.getType();
            // Serialized once and reused by each branch below.
            String jsonText = new Gson().toJson(target, objectType);

            // A goal from today is updated in place, otherwise a new goal is stored
            if (goal == null) {
                goal = new SessionRecord();
                goal.setCount(3);
                goal.setTimestamp(System.currentTimeMillis());
                goal.setLabel(jsonText);
                GoalDao.insertGoal(goal);
                App.sendEvent("Add_Item", "Goal", "Water");
            } else if (ChartFormatter.isToday(goal.getTimestamp())) {
                // Today's record keeps its timestamp; only its JSON label changes.
                goal.setLabel(jsonText);
                GoalDao.updateGoal(goal);
                App.sendEvent("Update_Item", "Goal", "Water");
            } else {
                // The older record is left as it was, and a new one dated now is inserted.
                goal = new SessionRecord();
                goal.setCount(3);
                goal.setTimestamp(System.currentTimeMillis());
                goal.setLabel(jsonText);
                GoalDao.insertGoal(goal);
                App.sendEvent("Add_Item", "Goal", "Water");
            }

            // Set after every save, whether inserted or updated.
            AppPreferences.putBoolean("water_goal_set", true);

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onRefresh runs on every start rather than once in onCreate.
        onRefresh();
    }
}
