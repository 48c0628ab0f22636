/*
 * Home screen widget that shows today's water intake and calorie total, with a sync button and a
 * tap target that opens the diary. refreshWidget builds the views, attaches both click intents,
 * fills in the numbers from the two DAOs and pushes the result to every instance of this provider;
 * onUpdate just calls it. Any exception during a refresh is swallowed and no update is pushed, so
 * the widget keeps its previous content.
 */
package com.solvizo.healthmate.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.core.text.TextInputUtils;
import app.prefs.AppPreferences;

import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.receiver.b.ScheduleReceiver;
import com.solvizo.healthmate.util.UnitConverter;

public class DiaryWidget extends AppWidgetProvider {

    public static PendingIntent getOpenDiaryIntent(Context context) {
        Intent openMainActivity = HealthMateActivity.newIntent(context, R.id.navigation_diary);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
        // on each call.
        return PendingIntent.getActivity(context, 0, openMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, DiaryWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName applies the same views to every placed instance of this
        // widget.
        manager.updateAppWidget(myWidget, remoteViews);
    }

    public static PendingIntent getSyncIntent(Context context) {
        Intent intent = new Intent(context, ScheduleReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void bindWaterAndCalories(Context context, RemoteViews remoteViews) {
        BodyMeasurement _waterIntake = WaterIntakeDao.findByDate(System.currentTimeMillis());
        String[] waterUnit = context.getResources().getStringArray(R.array.water_unit);
        float waterVal = 0;
        // The preferred unit index. It picks both the label and the unit water is shown in, and it
        // is 0 when the preference is unset.
        int waterGoal = AppPreferences.getInt("default_water_unit", 0);
        if (_waterIntake != null) {
            int unitType = _waterIntake.getRepeats();
            waterVal = _waterIntake.getHeight();
            // Water stored in another unit is converted: with preference 0, a value stored in fl
            // oz goes through flOzToLitres; otherwise litresToFlOz is used. With no record for
            // today the widget shows 0.
            waterVal = waterGoal != unitType ?
                    ((waterGoal == 0) ? UnitConverter.flOzToLitres(waterVal) : UnitConverter.litresToFlOz(waterVal)) : waterVal;
        }

        float calories = 0;
        for (DetailedRecord _r : FoodDiaryDao.getByDate(System.currentTimeMillis())) {
            // Adds up getDuration of each of today's diary records as the calorie total.
            calories += _r.getDuration();
        }
        remoteViews.setTextViewText(R.id.water, TextInputUtils.formatDecimalOptional(waterVal));
        remoteViews.setTextViewText(R.id.water_unit, waterUnit[waterGoal]);
        remoteViews.setTextViewText(R.id.calories, TextInputUtils.formatDecimal(calories));
    }

    public static void refreshWidget(Context context) {
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_dairy);
            remoteViews.setOnClickPendingIntent(R.id.syncDairy, getSyncIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.openDiary, getOpenDiaryIntent(context));
            bindWaterAndCalories(context, remoteViews);
            pushWidgetUpdate(context, remoteViews);
        } catch (Exception e) {

        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // appWidgetIds is not used, because refreshWidget updates all instances at once.
        refreshWidget(context);
    }
}
