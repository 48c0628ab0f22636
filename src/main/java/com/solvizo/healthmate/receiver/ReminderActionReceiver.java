/*
 * Turns an alarm for a given hour and minute into reminder notifications. It loads the reminders
 * stored for that time, re-arms the next alarm through ReminderAlarmScheduler, and then handles
 * each reminder that is enabled for today's weekday and whose interval is still -1. A start-hour
 * value of 3 marks a water reminder, which posts the amount still left to drink and, when
 * app_value_1 is set, glass and bottle buttons that broadcast to WaterIntakeActionReceiver. A
 * value of 2 marks a meal reminder, which posts the calories left against today's nutrition goal.
 * Both kinds call ReminderDao.updateAction with 1, and ReminderRegisterReceiver calls
 * ReminderDao.resetActions on each date change.
 */
package com.solvizo.healthmate.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.core.common.base.notification.NotificationBuilder;
import app.prefs.AppPreferences;
import app.core.text.AppThemeUtils;
import app.core.text.ChartFormatter;
import app.core.text.RandomUtils;
import app.core.text.TextInputUtils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import com.crashlytics.android.Crashlytics;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.diary.water.AddUpdateWaterActivity;
import com.solvizo.healthmate.goals.targets.DailyGoals;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.model2.SleepSchedule;
import com.solvizo.healthmate.model.goal.Nutrition;
import com.solvizo.healthmate.model.goal.WaterLog;
import com.solvizo.healthmate.receiver.a.ReminderAlarmScheduler;
import com.solvizo.healthmate.util.UnitConverter;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

public class ReminderActionReceiver extends BroadcastReceiver {
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onReceive(Context context, Intent intent) {

        // Both extras default to -1 when absent, so an intent without them looks up reminders for
        // hour -1, minute -1.
        int hour = intent.getIntExtra("alarm_hour", -1);
        int minute = intent.getIntExtra("alarm_minute", -1);
        List<SleepSchedule> reminders = ReminderDao.getByTime(hour,minute);
        // Re-arms the next reminder alarm before any early return, so the alarm chain continues
        // even when no reminder matches this time or a reminder below throws.
        ReminderAlarmScheduler.scheduleReminder(context);

        // A null list ends the work here, after the next alarm is already set.
        if(reminders == null) return;

        // Read once before the loop, so every reminder in this batch is checked against the same
        // weekday.
        Calendar calendar = Calendar.getInstance();
        for (SleepSchedule reminder : reminders) {
            try {
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the index passed is 0 for
                // Sunday through 6 for Saturday; for a Wednesday, 4 - 1 = 3.
                int dayEnabled = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if(!reminder.isDayEnabled(dayEnabled)) continue;

                // Only reminders that have not been acted on yet today
                int interval =reminder.getInterval();
                if (interval != -1){
                    continue;
                }

                // getStartHour holds the reminder kind here: 3 is water and 2 is a meal; any other
                // value does nothing and is not marked.
                int reminderType = reminder.getStartHour();
                if (reminderType == 3) {

                    float goal;
                    float intake;
                    // Unit index 0 means litres and any other value fluid ounces; the same index
                    // picks the label from R.array.water_unit below.
                    int unit = AppPreferences.getInt("default_water_unit", 0);
                    BodyMeasurement waterRecord = WaterIntakeDao.findByDate(System.currentTimeMillis());
                    // Marked before the notification is built, so a failure later in this branch
                    // still leaves the reminder marked.
                    ReminderDao.updateAction(reminder.getId(), 1);

                    WaterLog waterLog = null;
                    // Without today's record the intake is 0 and the goal comes from DailyGoals; a
                    // record keeps goal in waist, intake in height and its unit in repeats, and is
                    // converted when that unit differs from the current one, e.g. a record in
                    // fluid ounces viewed with unit 0 goes through flOzToLitres.
                    if (waterRecord == null){
                        waterLog = DailyGoals.computeWaterGoal(System.currentTimeMillis());
                        goal = waterLog.getAmount();
                        intake = 0.0f;
                    }else if(unit==waterRecord.getRepeats()){
                        goal = waterRecord.getWaist();
                        intake = waterRecord.getHeight();
                    }else if(unit==0){
                        goal = UnitConverter.flOzToLitres(waterRecord.getWaist());
                        intake = UnitConverter.flOzToLitres(waterRecord.getHeight());
                    }else{
                        goal = UnitConverter.litresToFlOz(waterRecord.getWaist());
                        intake = UnitConverter.litresToFlOz(waterRecord.getHeight());
                    }

                    // When water_goal_set is true the DailyGoals goal replaces the goal stored in
                    // the record, reusing the object already computed in the no-record case.
                    if (AppPreferences.getBoolean("water_goal_set", false)){
                        if (waterLog == null){
                            waterLog = DailyGoals.computeWaterGoal(System.currentTimeMillis());
                        }
                        goal = waterLog.getAmount();
                    }

                    float left = goal - intake;
                    // Only posts when something is left; for goal 2.5 and intake 1.75 the text
                    // shows 0.75 plus the unit label, while reaching or passing the goal posts
                    // nothing.
                    if (left > 0.0f) {
                        String unitString = context.getResources().getStringArray(R.array.water_unit)[unit];
                        String description1;
                        // getDayOfWeek values 9, 12 and 19 select the morning, lunch and dinner
                        // tip sets; any other value draws one of the twenty general tips.
                        if (reminder.getDayOfWeek()==9){
                            description1 = RandomUtils.getRandomString(context,
                                    R.string.tip_log_water_morning_1,
                                    R.string.tip_log_water_morning_2);
                        }else if (reminder.getDayOfWeek()==12){
                            description1 = RandomUtils.getRandomString(context,
                                    R.string.tip_log_water_lunch_1,
                                    R.string.tip_log_water_lunch_1);
                        }else if (reminder.getDayOfWeek()==19){
                            description1 = RandomUtils.getRandomString(context,
                                    R.string.tip_log_water_dinner_1,
                                    R.string.tip_log_water_dinner_2);
                        }else{
                            description1 = RandomUtils.getRandomString(context,
                                    R.string.tip_log_water_1,
                                    R.string.tip_log_water_2,
                                    R.string.tip_log_water_3,
                                    R.string.tip_log_water_4,
                                    R.string.tip_log_water_5,
                                    R.string.tip_log_water_6,
                                    R.string.tip_log_water_7,
                                    R.string.tip_log_water_8,
                                    R.string.tip_log_water_9,
                                    R.string.tip_log_water_10,
                                    R.string.tip_log_water_11,
                                    R.string.tip_log_water_12,
                                    R.string.tip_log_water_13,
                                    R.string.tip_log_water_14,
                                    R.string.tip_log_water_15,
                                    R.string.tip_log_water_16,
                                    R.string.tip_log_water_17,
                                    R.string.tip_log_water_18,
                                    R.string.tip_log_water_19,
                                    R.string.tip_log_water_20);
                        }

                        String description2 = context.getString(R.string.label_left_for_today,
                                TextInputUtils.formatDecimalOptional(left) + " " + unitString);

                        Intent intent1 = new Intent(context, AddUpdateWaterActivity.class);
                        // Today's Calendar is passed as the date to open; CLEAR_TOP with
                        // SINGLE_TOP reuses an AddUpdateWaterActivity already on top instead of
                        // stacking a new one.
                        intent1.putExtra("intent_date", Calendar.getInstance());
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        NotificationCompat.Builder builder = NotificationBuilder.build(context,
                                intent1,
                                R.drawable.ic_water,
                                R.drawable.ic_water,
                                context.getString(R.string.label_water_intake),
                                description1,
                                description2);

                        // The expanded layout repeats the title and both texts and adds the
                        // current time plus glass and bottle quick-add buttons.
                        RemoteViews customView = new RemoteViews(context.getPackageName(),
                                R.layout.widget_notification_water);
                        customView.setImageViewBitmap(R.id.image,
                                AppThemeUtils.loadBitmap(context, R.drawable.ic_water));
                        customView.setTextViewText(R.id.title, context.getString(R.string.label_water_intake));
                        customView.setTextViewText(R.id.description1, description1);
                        customView.setTextViewText(R.id.description2, description2);
                        customView.setTextViewText(R.id.time,
                                ChartFormatter.formatTime(System.currentTimeMillis()));

                        String textLabel2;
                        // Labels read the same preference keys and defaults (0.35 and 1.0 litres,
                        // 12 and 33.8 oz) that WaterIntakeActionReceiver adds on a tap, so both
                        // sides must change together for the label to match the amount logged.
                        if (unit == 0) {
                            float glassLitre = AppPreferences.getFloat("water_full_glass_litre", 0.35f);
                            float bottleLitre = AppPreferences.getFloat("water_full_bottle_litre", 1.0f);
                            // Litre amounts below 1 are shown in millilitres: the default glass of
                            // 0.35 becomes 350 ml, while a bottle of 1.0 stays in litres.
                            if(glassLitre<1.0f){
                                customView.setTextViewText(R.id.label1,
                                        TextInputUtils.formatDecimalOptional(glassLitre*1000.0f)
                                                + " " + context.getString(R.string.label_ml));
                            }else{
                                customView.setTextViewText(R.id.label1,
                                        TextInputUtils.formatDecimalOptional(glassLitre)
                                                + " " + context.getString(R.string.label_litre));
                            }

                            if(bottleLitre<1.0f){
                                textLabel2 = TextInputUtils.formatDecimalOptional(bottleLitre*1000.0f)
                                        + " " + context.getString(R.string.label_ml);
                            }else{
                                textLabel2 = TextInputUtils.formatDecimalOptional(bottleLitre)
                                        + " " + context.getString(R.string.label_litre);
                            }

                        } else {
                            float glassOz = AppPreferences.getFloat("water_full_glass_oz", 12.0f);
                            float bottleOz = AppPreferences.getFloat("water_full_bottle_oz", 33.8f);
                            customView.setTextViewText(R.id.label1,
                                    TextInputUtils.formatDecimalOptional(glassOz)
                                            + " " + context.getString(R.string.label_oz));
                            textLabel2 = TextInputUtils.formatDecimalOptional(bottleOz)
                                    + " " + context.getString(R.string.label_oz);
                        }
                        customView.setTextViewText(R.id.label2, textLabel2);

                        // With app_value_1 set both containers get a tap action; otherwise the
                        // _pro icons are shown with no click handler.
                        if(AppPreferences.getBoolean("app_value_1", false)) {
                            customView.setImageViewBitmap(R.id.icon1,
                                    AppThemeUtils.loadTintedBitmap(context, R.drawable.ic_full_glass_2, R.color.utils_secondary_text_inverse));
                            customView.setImageViewBitmap(R.id.icon2,
                                    AppThemeUtils.loadTintedBitmap(context, R.drawable.ic_full_bottle_2, R.color.utils_secondary_text_inverse));

                            // intent_type 0 adds a glass and 1 a bottle; distinct request codes
                            // keep the two PendingIntents from replacing each other, and
                            // FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
                            Intent intent2 = new Intent(context, WaterIntakeActionReceiver.class);
                            intent2.putExtra("intent_type", 0);
                            customView.setOnClickPendingIntent(R.id.container2,
                                    PendingIntent.getBroadcast(context, R.drawable.ic_full_glass_2, intent2,
                                            PendingIntent.FLAG_CANCEL_CURRENT));
                            Intent intent3 = new Intent(context, WaterIntakeActionReceiver.class);
                            intent3.putExtra("intent_type", 1);
                            customView.setOnClickPendingIntent(R.id.container3,
                                    PendingIntent.getBroadcast(context, R.drawable.ic_full_bottle_2, intent3,
                                            PendingIntent.FLAG_CANCEL_CURRENT));
                        } else {
                            customView.setImageViewBitmap(R.id.icon1,
                                    AppThemeUtils.loadTintedBitmap(context, R.drawable.ic_full_glass_2_pro, R.color.utils_secondary_text_inverse));
                            customView.setImageViewBitmap(R.id.icon2,
                                    AppThemeUtils.loadTintedBitmap(context, R.drawable.ic_full_bottle_2_pro, R.color.utils_secondary_text_inverse));
                        }

                        builder.setCustomBigContentView(customView);

                        // The id R.drawable.ic_water makes each water reminder replace the
                        // previous water notification, and WaterIntakeActionReceiver cancels by
                        // that same id after logging intake.
                        NotificationManager mNotifyMgr =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Builds the notification and issues it.
                        mNotifyMgr.notify(R.drawable.ic_water, builder.build());
                    }
                }else if (reminderType == 2){
                    String title;
                    String description;
                    int iconId;

                    // getEndHour selects the meal: 0 breakfast, 1 lunch, 2 snacks, 3 dinner; any
                    // other value falls back to a generic diary prompt.
                    switch (reminder.getEndHour()) {
                        case 0:
                            iconId = R.drawable.ic_breakfast;
                            title = context.getString(R.string.label_breakfast);
                            description = RandomUtils.getRandomString(context,
                                    R.string.tip_log_breakfast_1,
                                    R.string.tip_log_breakfast_2,
                                    R.string.tip_log_breakfast_3);
                            break;
                        case 1:
                            iconId = R.drawable.ic_lunch;
                            title = context.getString(R.string.label_lunch);
                            description = RandomUtils.getRandomString(context,
                                    R.string.tip_log_lunch_1,
                                    R.string.tip_log_lunch_2,
                                    R.string.tip_log_lunch_1);
                            break;
                        case 2:
                            iconId = R.drawable.ic_snacks;
                            title = context.getString(R.string.label_snacks);
                            description = RandomUtils.getRandomString(context,
                                    R.string.tip_log_snacks_1,
                                    R.string.tip_log_snacks_1);
                            break;
                        case 3:
                            iconId = R.drawable.ic_dinner;
                            title = context.getString(R.string.label_dinner);
                            description = RandomUtils.getRandomString(context,
                                    R.string.tip_log_dinner_1,
                                    R.string.tip_log_dinner_2,
                                    R.string.tip_log_dinner_1);
                            break;
                        default:
                            iconId = R.drawable.ic_diary;
                            title = context.getString(R.string.title_foods);
                            description = context.getString(R.string.info_no_food_added);
                    }

                    // Marked before the diary and goal reads, so a failure in them still leaves
                    // the reminder marked.
                    ReminderDao.updateAction(reminder.getId(), 1);
                    List<DetailedRecord> diaryList = FoodDiaryDao.getByDate(System.currentTimeMillis());
                    float consumed = 0;
                    // The summed getDuration values of today's diary records serve as calories
                    // consumed and are compared with the calorie goal below.
                    for (DetailedRecord record : diaryList) {
                        consumed += record.getDuration();
                    }

                    // The latest goal of type 4 holds a Nutrition object as JSON in its label;
                    // with no such goal DailyGoals computes one for today.
                    SessionRecord record = GoalDao.getLatestGoal(4, System.currentTimeMillis());
                    Nutrition nutrition;
                    if (record != null) {
                        Type type = new TypeToken<Nutrition>(){}.getType();
                        nutrition = (Nutrition) new Gson().fromJson(record.getLabel(), type);
                    } else {
                        nutrition = DailyGoals.computeMacroGoals(System.currentTimeMillis());
                    }

                    float goal = nutrition.getCalories();

                    // Over the goal the status line is null; otherwise the float remainder is
                    // concatenated as is, so goal 2000 and consumed 1450.5 give 549.5 followed by
                    // the calorie unit.
                    String status = consumed > goal ? null
                            : context.getString(R.string.label_left_for_today,
                            (goal - consumed) + " " + context.getString(R.string.label_calorie_unit));

                    // Tapping opens HealthMateActivity on the diary tab; the icon id also serves
                    // as the notification id, so each meal type keeps one slot that a later
                    // reminder of the same type replaces.
                    NotificationCompat.Builder builder = NotificationBuilder.build(
                            context,
                            HealthMateActivity.newIntent(context, R.id.navigation_diary),
                            iconId,
                            iconId,
                            title,
                            description,
                            status);
                    NotificationManager mNotifyMgr =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Builds the notification and issues it.
                    mNotifyMgr.notify(iconId, builder.build());
                }
            } catch (Exception e){
                // Caught per reminder, so a failing reminder is logged with its type codes and the
                // loop goes on with the rest.
                e.printStackTrace();
                Crashlytics.log("Reminder Type: " + reminder.getStartHour() + ", Reminder Type ID: " + reminder.getEndHour());
                Crashlytics.logException(e);
            }
        }
    }
}
