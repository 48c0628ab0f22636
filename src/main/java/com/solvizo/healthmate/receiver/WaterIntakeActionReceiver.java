/*
 * Logs a glass or a bottle of water when a button on the water reminder notification is tapped, or
 * opens AddUpdateWaterActivity instead when app_value_1 is false. The amount comes from the glass
 * or bottle preference for the current unit, the goal from the latest water goal record or else a
 * weight-based default, and both are written into today's intake record. Afterward it updates
 * views, Google Fit and the diary widget, removes the water notification and shows a confirmation
 * or goal-achieved dialog.
 */
package com.solvizo.healthmate.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.base.App;
import app.prefs.AppPreferences;
import app.core.text.AppThemeUtils;
import app.core.text.RandomUtils;
import app.core.tips.ui.TipDialog;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import com.android.droidinfinity.commonutilities.widgets.advanced.BaseAdvancedView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.diary.water.AddUpdateWaterActivity;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.model.goal.WaterLog;
import com.solvizo.healthmate.receiver.a.ViewUpdateSender;
import com.solvizo.healthmate.util.UnitConverter;
import com.solvizo.healthmate.widget.DiaryWidget;

import java.lang.reflect.Type;

public class WaterIntakeActionReceiver extends BroadcastReceiver {

    @SuppressWarnings({"PointlessBooleanExpression"})
    @Override
    public void onReceive(Context context, Intent intent) {

        if (!AppPreferences.getBoolean("app_value_1", false)){
            // NEW_TASK is required to start an activity from a receiver's context.
            context.startActivity(new Intent(context, AddUpdateWaterActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        int unit = AppPreferences.getInt("default_water_unit", 0);
        // intent_type 0 means a glass and any other value a bottle; the defaults match the labels
        // ReminderActionReceiver shows for the same keys.
        int type = intent.getIntExtra("intent_type", 0);
        float defaultAdd;
        String intentKey;
        if (type == 0){
            if (unit==0){
                defaultAdd = 0.35f;
                intentKey = "water_full_glass_litre";
            }else{
                defaultAdd = 12.0f;
                intentKey = "water_full_glass_oz";
            }
        }else{
            if (unit==0){
                defaultAdd = 1.0f;
                intentKey = "water_full_bottle_litre";
            }else{
                defaultAdd = 33.8f;
                intentKey = "water_full_bottle_oz";
            }
        }
        float add = AppPreferences.getFloat(intentKey, defaultAdd);

        // Default daily goal derived from the latest body weight
        MealEntry2 measurement = WeightTrackerDao.getLatest();
        // When getServings is 0 the stored value goes through kgToLb before the formula; e.g. a
        // value of 150 after that step gives 150 × 0.236588 / 16 ≈ 2.218 litres, converted to
        // fluid ounces for any unit other than 0.
        double weight = measurement.getCalories();
        if(measurement.getServings()==0){
            weight = UnitConverter.kgToLb(measurement.getCalories());
        }
        float defaultGoal = (float) (weight *0.236588/16);
        if (unit!=0)
            defaultGoal = UnitConverter.litresToFlOz(defaultGoal);
        float goal = defaultGoal;

        SessionRecord goalRecord = GoalDao.getLatestGoal(3, System.currentTimeMillis());
        boolean goalSet;
        // The assignment records whether a goal of type 3 exists; its WaterLog JSON replaces the
        // default goal, converted when its unit differs from the current one.
        if(goalSet = goalRecord != null){
            Type type1 = new TypeToken<WaterLog>(){}.getType();
            WaterLog waterLog = (WaterLog) new Gson().fromJson(goalRecord.getLabel(), type1);
            goal = waterLog.getAmount();
            if(waterLog.getUnit()!=unit){
                if(unit==0)
                    goal = UnitConverter.flOzToLitres(goal);
                else
                    goal = UnitConverter.litresToFlOz(goal);
            }
        }

        BodyMeasurement record = WaterIntakeDao.findByDate(System.currentTimeMillis());

        if(record!=null) {
            // Stored intake is converted to the current unit first so the added amount is in the
            // same unit; e.g. 1.5 litres stored while the unit is fluid ounces becomes about 50.7
            // oz before a 12 oz glass is added.
            if (unit != record.getRepeats()) {
                if (unit == 0) {
                    record.setHeight(UnitConverter.flOzToLitres(record.getHeight()));
                } else {
                    record.setHeight(UnitConverter.litresToFlOz(record.getHeight()));
                }
            }
            // The goal is rewritten on every tap and the record's unit set to the current one,
            // keeping waist, height and repeats in the same unit.
            record.setWaist(goal);
            record.setHeight(record.getHeight()+add);
            record.setRepeats(unit);
            WaterIntakeDao.update(record);
        }else{
            record = new BodyMeasurement();
            record.setWaist(goal);
            record.setHeight(add);
            record.setRepeats(unit);
            record.setCreatedAt(System.currentTimeMillis());
            WaterIntakeDao.insert(record);
        }

        // A failure sending the view update is ignored so the Fit write, notification removal and
        // widget refresh still run.
        try {
            ViewUpdateSender.sendViewUpdate(context);
        } catch (Exception ignored) {

        }
        GoogleFitWriter.insertWater(context, record);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id that ReminderActionReceiver posts the water notification under, so a tap
        // dismisses it.
        mNotifyMgr.cancel(R.drawable.ic_water);

        DiaryWidget.refreshWidget(context);

        try {
            TipDialog dialog;
            // The trophy dialog needs both a stored goal and a total strictly above it; with only
            // the weight-based default, or a total exactly at the goal, the plain confirmation is
            // shown.
            if (goalSet && record.getHeight()>goal){
                // Built on the application instance, not an activity; any exception while building
                // or showing the dialog is swallowed after the intake is already saved.
                dialog = new BaseAdvancedView(App.getInstance());
                dialog.setTitle(RandomUtils.getRandomString(context,
                        R.string.tip_you_rock,
                        R.string.tip_great,
                        R.string.tip_that_was_awesome,
                        R.string.tip_wow));
                dialog.setMessage(RandomUtils.getRandomString(context,
                        R.string.tip_goal_achieved_1,
                        R.string.tip_goal_achieved_2,
                        R.string.tip_goal_achieved_3));
                dialog.setIcon(R.drawable.ic_trophy);
            }else {
                dialog = new BaseAdvancedView(App.getInstance());
                dialog.setTitle(R.string.label_water_intake);
                dialog.setMessage(R.string.info_water_added);
                dialog.setBackgroundColor(AppThemeUtils.getBackgroundSecondaryColor(context));
                dialog.setIcon(R.drawable.ic_water);
            }
            dialog.show();
        } catch (Exception e){

        }
    }
}
