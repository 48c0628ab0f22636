/*
 * Writes food diary records to Google Fit's history as nutrition data points, on a
 * JobIntentService worker thread. Callers enqueue an intent through enqueueFoodSync, and
 * onHandleWork takes one record or a list from its extras. syncFoods then builds one DataSet for a
 * nutrition data source owned by this app and adds one DataPoint per record, optionally with
 * scraped nutrient details. It inserts the set in a single blocking call. Failures are printed
 * and, unless they come from the Fit API, logged to Crashlytics.
 */
package com.solvizo.healthmate.service.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.prefs.AppPreferences;
import app.core.text.TextInputUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.food.fetch.FoodDetailScraper;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model.goal.Account;
import com.solvizo.healthmate.model.goal.BodyStats;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class GoogleFitFoodSyncService extends JobIntentService {

    public static void enqueueFoodSync(Context context, Intent work) {
        // Job id 5402 ties every enqueued food sync to this class; JobIntentService requires the
        // same id for each enqueue of one service.
        JobIntentService.enqueueWork(context, GoogleFitFoodSyncService.class, 5402, work);
    }

    @SuppressLint("RestrictedApi")
    private void syncFoods(ArrayList<DetailedRecord> models) {
        try {
            DataSource.Builder builder = new DataSource.Builder();
            builder.setAppPackageName(this);
            builder.setDataType(DataType.TYPE_NUTRITION);
            builder.setName(getString(R.string.title_foods));
            builder.setType(0);
            DataSource fitnessSource = builder.build();

            int index = 0;
            // The calendar starts at now. The first record keeps its own createdAt, while with
            // three records the second is set to now minus 2 minutes and the third to now minus 4.
            // The records passed in are changed in place.
            Calendar calendar = Calendar.getInstance();
            DataSet fitnessSet = DataSet.create(fitnessSource);

            while (models.size() > index) {
                DetailedRecord foodRecord = models.get(index);
                // entries after the first are spaced two minutes apart
                if (index != 0) {
                    calendar.add(Calendar.MINUTE, -2);
                    foodRecord.setCreatedAt(calendar.getTimeInMillis());
                }

                BodyStats scrap = null;
                // Scraped details are added only when app_value_1 is true and the record has a
                // device string, which is parsed as JSON into an Account. An exception from the
                // parse or the scraper falls outside the inner try, so it reaches the outer catch
                // and stops the whole batch before anything is inserted.
                if (AppPreferences.getBoolean("app_value_1", false) && foodRecord.getDevice() != null) {

                    Gson gson = new Gson();
                    Type objectType = new TypeToken<Account>(){}.getType();
                    String foodObject = foodRecord.getDevice();
                    Account account = (Account) gson.fromJson(foodObject, objectType);

                    // The Account's id, name and email are copied into the BodyStats name, country
                    // and city that FoodDetailScraper works from.
                    BodyStats webToScrap = new BodyStats();
                    webToScrap.setName(account.getId());
                    webToScrap.setCountry(account.getName());
                    webToScrap.setCity(account.getEmail());

                    FoodDetailScraper scraper = new FoodDetailScraper(webToScrap);
                    scrap = scraper.fillFood();

                    try {
                        // Nine scraped values are rescaled by the record's weight divided by the
                        // weight parsed from the Account name. For example, 150 over 100 gives 1.5
                        // and turns a scraped 10 into 15. Bmi, body age, body fat and lean mass
                        // are left as scraped. A failed parse or a null scrap is only printed.
                        float oldWeight = TextInputUtils.parseFloat(account.getName());
                        float newWeight = foodRecord.getWeight();
                        float weightChange = newWeight / oldWeight;

                        if (weightChange != 1.0F) {
                            scrap.setCalf(weightChange * scrap.getCalf());
                            scrap.setArm(weightChange * scrap.getArm());
                            scrap.setForearm(weightChange * scrap.getForearm());
                            scrap.setAnkle(weightChange * scrap.getAnkle());
                            scrap.setWrist(weightChange * scrap.getWrist());
                            scrap.setShoulder(weightChange * scrap.getShoulder());
                            scrap.setThigh(weightChange * scrap.getThigh());
                            scrap.setHips(weightChange * scrap.getHips());
                            scrap.setNeck(weightChange * scrap.getNeck());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                DataPoint point = DataPoint.create(fitnessSource);
                point.setTimestamp(foodRecord.getCreatedAt(), TimeUnit.MILLISECONDS);
                point.getValue(Field.FIELD_FOOD_ITEM).setString(foodRecord.getTitle());
                // meal type values written to Google Fit
                int mealType = 2;
                // repeats selects the meal type: 0 gives 1, 1 gives 2, 2 gives 4 and any other
                // value gives 3; the initial 2 is always overwritten.
                if (foodRecord.getRepeats() == 0)
                    mealType = 1;
                else if (foodRecord.getRepeats() == 1)
                    mealType = 2;
                else if (foodRecord.getRepeats() == 2)
                    mealType = 4;
                else
                    mealType = 3;
                point.getValue(Field.FIELD_MEAL_TYPE).setInt(mealType);
                // The four base nutrients come from getDuration, getCalories, getPace and getSpeed
                // on every record, whether or not scraping ran.
                point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("calories", foodRecord.getDuration());
                point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("fat.total", foodRecord.getCalories());
                point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("protein", foodRecord.getPace());
                point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("carbs.total", foodRecord.getSpeed());

                // Without scraped details the point carries only the four base nutrients.
                if (scrap != null) {
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("sugar", scrap.getCalf());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("dietary_fiber", scrap.getArm());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("fat.saturated", scrap.getForearm());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("fat.monounsaturated", scrap.getAnkle());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("fat.polyunsaturated", scrap.getWrist());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("fat.trans", scrap.getShoulder());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("cholesterol", scrap.getThigh());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("sodium", scrap.getHips());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("potassium", scrap.getNeck());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("calcium", scrap.getBmi());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("iron", scrap.getBodyAge());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("vitamin_a", scrap.getBodyFat());
                    point.getValue(Field.FIELD_NUTRIENTS).setKeyValue("vitamin_c", scrap.getLeanMass());
                }
                fitnessSet.add(point);
                index++;
            }

            // All points go in one call and the thread blocks until it completes. An ApiException
            // is printed but not sent to Crashlytics.
            Tasks.await(
                    com.google.android.gms.fitness.Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .insertData(fitnessSet)
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // A failure that is not an ApiException is logged here as
                                    // Foods - Failure and again by the outer catch as Foods.
                                    e.printStackTrace();
                                    if (e instanceof com.google.android.gms.common.api.ApiException)
                                        return;
                                    Crashlytics.log(GoogleFitWriter.getPlayServicesVersion(GoogleFitFoodSyncService.this));
                                    Crashlytics.log("Foods - Failure");
                                    Crashlytics.logException(e);
                                }
                            })
            );
        } catch (Exception e) {
            e.printStackTrace();
            // Tasks.await wraps a failed task's exception in an ExecutionException, so the cause
            // is checked too, keeping Fit API errors out of Crashlytics.
            if (e instanceof com.google.android.gms.common.api.ApiException
                    || e.getCause() instanceof com.google.android.gms.common.api.ApiException)
                return;
            Crashlytics.log(GoogleFitWriter.getPlayServicesVersion(this));
            Crashlytics.log("Foods");
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ArrayList<DetailedRecord> workoutRecords = new ArrayList<>();
        try {
            // intent_type defaults to 1, which reads a single record from intent_item; any other
            // value reads the intent_items list.
            int type = intent.getIntExtra("intent_type", 1);
            if (type == 1)
                workoutRecords.add((DetailedRecord) intent.getParcelableExtra("intent_item"));
            else
                workoutRecords.addAll(intent.getParcelableArrayListExtra("intent_items"));
        } catch (Exception e) {
            // A failure reading the extras is logged, and syncFoods still runs with whatever was
            // added, possibly nothing.
            Crashlytics.log(GoogleFitWriter.getPlayServicesVersion(this));
            Crashlytics.logException(e);
        }
        syncFoods(workoutRecords);
    }
}
