/*
 * Lets the user type a water amount for one day, or build it up by tapping container buttons, then
 * saves it as a single BodyMeasurement row for that day. onCreate runs onInit (read the unit and
 * date, find views), then onLoad (label the unit and containers, load any existing row), then
 * onRefresh (attach listeners). A saved row stores the amount, the unit it was entered in and the
 * day's goal, so a later visit can convert the amount if the default unit has changed. Returning
 * from the container settings screen with RESULT_OK relabels the buttons.
 */
package com.solvizo.healthmate.diary.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.google.gson.Gson;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.goals.targets.DailyGoals;
import com.solvizo.healthmate.model.goal.WaterLog;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.util.UnitConverter;

import java.util.Calendar;

/**
 * Adds to or edits the water drunk on one day. The day comes from "intent_date" (a Calendar), or
 * is today when the caller passes none. The four container buttons add the sizes set in
 * UpdateWaterContainerActivity, in the default water unit.
 */
public class AddUpdateWaterActivity extends BaseActivity {

    /**
     * The three arrays are parallel and indexed like the containers array: index 2 is the half
     * bottle, 0.5 litres or 16.9 oz by default.
     */
    static final String[] CONTAINER_KEYS = {"water_half_glass", "water_full_glass", "water_half_bottle", "water_full_bottle"};
    static final float[] CONTAINER_LITRES = {0.18f, 0.35f, 0.5f, 1.0f};
    static final float[] CONTAINER_OZ = {6.0f, 12.0f, 16.9f, 33.8f};

    /**
     * The default water unit: 0 selects the litre keys and sizes, any other value the oz ones.
     */
    int unit;
    Calendar date;
    /**
     * The row already saved for the day, or null. It decides whether saving inserts or updates.
     */
    BodyMeasurement record;

    InputText waterIntake;
    LabelView waterUnit;
    FlatButton[] containers;
    FlatButton updateContainers;
    FloatingActionButton addUpdateButton;

    /**
     * The container size saved for the unit, or the same default UpdateWaterContainerActivity
     * shows when none has been saved.
     */
    float getContainerSize(int index) {
        // Example: with unit 1 and nothing saved under "water_half_bottle_oz", index 2 returns
        // 16.9.
        if (unit == 0)
            return AppPreferences.getFloat(CONTAINER_KEYS[index] + "_litre", CONTAINER_LITRES[index]);
        return AppPreferences.getFloat(CONTAINER_KEYS[index] + "_oz", CONTAINER_OZ[index]);
    }

    /**
     * The day's goal in the default unit: the latest water goal, else the computed one.
     */
    float getGoal() {
        WaterLog waterLog;
        // The goal is looked up as of the chosen day, not today, so an entry for a past day gets
        // the goal in force then.
        SessionRecord goal = GoalDao.getLatestGoal(3, date.getTimeInMillis());
        if (goal != null)
            waterLog = new Gson().fromJson(goal.getLabel(), WaterLog.class);
        else
            waterLog = DailyGoals.computeWaterGoal(date.getTimeInMillis());
        // The goal may be stored in the other unit. For example, a 2 litre goal read while the
        // default unit is oz is returned as litresToFlOz(2).
        if (waterLog.getUnit() == unit)
            return waterLog.getAmount();
        return unit == 0 ? UnitConverter.flOzToLitres(waterLog.getAmount()) : UnitConverter.litresToFlOz(waterLog.getAmount());
    }

    void showContainers() {
        // Button labels come from the current sizes each time, so calling this again after the
        // sizes change updates them.
        String unitName = getResources().getStringArray(R.array.water_unit)[unit];
        for (int i = 0; i < containers.length; i++)
            containers[i].setText("+ " + TextInputUtils.formatDecimalOptional(getContainerSize(i)) + " " + unitName);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The unit has to be read before onLoad, which uses it both to label the containers and to
        // convert a saved amount.
        unit = AppPreferences.getInt("default_water_unit", 0);
        date = (Calendar) getIntent().getSerializableExtra("intent_date");
        // A caller that passes no date logs water for the current moment.
        if (date == null)
            date = Calendar.getInstance();
        waterIntake = (InputText) findViewById(R.id.water_intake);
        waterUnit = (LabelView) findViewById(R.id.water_unit);
        containers = new FlatButton[]{(FlatButton) findViewById(R.id.container1), (FlatButton) findViewById(R.id.container2),
                (FlatButton) findViewById(R.id.container3), (FlatButton) findViewById(R.id.container4)};
        updateContainers = (FlatButton) findViewById(R.id.update_containers);
        addUpdateButton = (FloatingActionButton) findViewById(R.id.add_update_water);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        waterUnit.setText(getResources().getStringArray(R.array.water_unit)[unit]);
        showContainers();
        // An earlier entry of the day is edited: its amount is shown in the default unit.
        record = WaterIntakeDao.findByDate(date.getTimeInMillis());
        if (record != null) {
            float amount = record.getHeight();
            // The row records the unit it was saved in. If that differs from the default unit, the
            // amount is converted for display only, e.g. 12 saved with unit 1 is shown as
            // flOzToLitres(12) while the default unit is 0.
            if (record.getRepeats() != unit)
                amount = unit == 0 ? UnitConverter.flOzToLitres(amount) : UnitConverter.litresToFlOz(amount);
            TextInputUtils.setFormattedFloat(waterIntake, amount, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_add_update_water);
        setupToolbar(R.id.app_toolbar, R.string.title_water, true);
        getActivity().trackScreen("Add Update Water");
        // Order matters: onInit must set date, unit and views before onLoad reads them, and
        // onRefresh attaches listeners to the views onInit found.
        onInit();
        onLoad();
        onRefresh();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any child that returns RESULT_OK causes the labels to
        // be rebuilt from the saved sizes.
        if (resultCode == RESULT_OK)
            showContainers();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        for (int i = 0; i < containers.length; i++) {
            // A final copy of i is needed because the anonymous listener captures the loop index.
            final int index = i;
            containers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap adds to whatever is in the field, so with litres a full glass
                    // (0.35) tapped twice on 0.5 gives 1.2.
                    TextInputUtils.setFormattedFloat(waterIntake, TextInputUtils.getFloatValue(waterIntake) + getContainerSize(index), true);
                }
            });
        }
        // The sizes are a Premium setting: UpdateWaterContainerActivity refuses to save them
        // without a purchase.
        updateContainers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), UpdateWaterContainerActivity.class), 1);
            }
        });
        addUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass before saving: the field must be filled and must hold a
                // number.
                if (!FormValidator.checkRequiredFields(getActivity(), new TextView[]{waterIntake}))
                    return;
                if (!FormValidator.checkValidNumbers(getActivity(), waterIntake))
                    return;
                // The amount is saved in the current unit with that unit alongside it,
                // unconverted. The goal is recalculated on every save.
                if (record == null) {
                    record = new BodyMeasurement();
                    record.setHeight(TextInputUtils.getFloatValue(waterIntake));
                    record.setRepeats(unit);
                    record.setWaist(getGoal());
                    record.setCreatedAt(date.getTimeInMillis());
                    WaterIntakeDao.insert(record);
                    App.sendEvent("Add_Item", "Water", "");
                } else {
                    record.setHeight(TextInputUtils.getFloatValue(waterIntake));
                    record.setRepeats(unit);
                    record.setWaist(getGoal());
                    WaterIntakeDao.update(record);
                    App.sendEvent("Update_Item", "Water", "");
                }
                TextInputUtils.hideKeyboard(getActivity());
                // RESULT_OK tells the caller that the day's water has changed.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
