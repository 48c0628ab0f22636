/*
 * Keeps the user's body profile in the USER_DETAILS table, mapped onto ExerciseStats fields (name,
 * gender, date of birth, height, weight, waist and hip with their units, and activity level).
 * insert and update write the same mapping, getUserDetails reads it back and adds an age computed
 * from the stored birth date, and updateWeight changes just the three weight columns from a
 * MealEntry2. Every write stamps KEY_LAST_MODIFIED_TIME with the current time, which reads expose
 * as finishedAt.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.base.App;
import app.core.text.AgeUtils;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry2;

public class UserDetailsDao {
    private final static String[] columns = {"USER_ID", "KEY_NAME", "KEY_GENDER", "KEY_DATE_OF_BIRTH", "KEY_HEIGHT", "KEY_HEIGHT_UNIT", "KEY_WEIGHT_ID", "KEY_WEIGHT", "KEY_WEIGHT_UNIT", "KEY_WAIST", "KEY_WAIST_UNIT", "KEY_HIP", "KEY_HIP_UNIT", "KEY_ACTIVITY_LEVEL", "KEY_LAST_MODIFIED_TIME"};

    /**
     * No where clause is given, so every row in USER_DETAILS gets these weight values; count goes
     * to the weight id, calories to the weight and servings to the unit. The return is the number
     * of rows changed.
     */
    public static int updateWeight(MealEntry2 food2) {
        ContentValues values = new ContentValues();
        values.put("KEY_WEIGHT_ID", food2.getCount());
        values.put("KEY_WEIGHT", food2.getCalories());
        values.put("KEY_WEIGHT_UNIT", food2.getServings());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().update("USER_DETAILS", values, null, null);
    }

    public static long deleteAll() {
        return getDatabase().delete("USER_DETAILS", null, null);
    }

    public static long insert(ExerciseStats item) {
        ContentValues values = new ContentValues();
        values.put("KEY_NAME", item.getName());
        values.put("KEY_GENDER", item.getReps());
        // Date of birth is stored from the timestamp field as a long; age is not stored but
        // derived on each read.
        values.put("KEY_DATE_OF_BIRTH", item.getTimestamp());
        values.put("KEY_HEIGHT", item.getBodyFat());
        values.put("KEY_HEIGHT_UNIT", item.getPace());
        values.put("KEY_WEIGHT_ID", item.getDurationSec());
        values.put("KEY_WEIGHT", item.getWeightKg());
        values.put("KEY_WEIGHT_UNIT", item.getIntensity());
        values.put("KEY_WAIST", item.getCadence());
        values.put("KEY_WAIST_UNIT", item.getStride());
        values.put("KEY_HIP", item.getWarmup());
        values.put("KEY_HIP_UNIT", item.getCooldown());
        values.put("KEY_ACTIVITY_LEVEL", item.getRating());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().insert("USER_DETAILS", null, values);
    }

    public static int update(ExerciseStats item) {
        ContentValues values = new ContentValues();
        // KEY_NAME is not in this update, so the stored name stays as inserted; the row is picked
        // by USER_ID from getId, and the return is the number of rows changed.
        values.put("KEY_DATE_OF_BIRTH", item.getTimestamp());
        values.put("KEY_GENDER", item.getReps());
        values.put("KEY_HEIGHT", item.getBodyFat());
        values.put("KEY_HEIGHT_UNIT", item.getPace());
        values.put("KEY_WEIGHT_ID", item.getDurationSec());
        values.put("KEY_WEIGHT", item.getWeightKg());
        values.put("KEY_WEIGHT_UNIT", item.getIntensity());
        values.put("KEY_WAIST", item.getCadence());
        values.put("KEY_WAIST_UNIT", item.getStride());
        values.put("KEY_HIP", item.getWarmup());
        values.put("KEY_HIP_UNIT", item.getCooldown());
        values.put("KEY_ACTIVITY_LEVEL", item.getRating());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().update("USER_DETAILS", values, "USER_ID='" + item.getId() + "'", null);
    }

    private static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase(App.getInstance());
    }

    // Returns the last stored user row, or null when the table is empty.
    public static ExerciseStats getUserDetails() {
        ExerciseStats details = null;
        // No selection or ordering is passed, so all rows are read in the order SQLite returns
        // them.
        Cursor cursor = getDatabase().query("USER_DETAILS", columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // A new object is built for each row and replaces the previous one, so with several
            // rows only the final row is kept.
            details = new ExerciseStats();
            details.setId(cursor.getInt(cursor.getColumnIndex("USER_ID")));
            details.setName(cursor.getString(cursor.getColumnIndex("KEY_NAME")));
            details.setReps(cursor.getInt(cursor.getColumnIndex("KEY_GENDER")));
            details.setTimestamp(cursor.getLong(cursor.getColumnIndex("KEY_DATE_OF_BIRTH")));
            // Age in years comes from the birth date via AgeUtils and is stored in the sets field.
            details.setSets(AgeUtils.getAgeInYears(details.getTimestamp()));
            details.setBodyFat(cursor.getFloat(cursor.getColumnIndex("KEY_HEIGHT")));
            details.setPace(cursor.getInt(cursor.getColumnIndex("KEY_HEIGHT_UNIT")));
            details.setWeightKg(cursor.getFloat(cursor.getColumnIndex("KEY_WEIGHT")));
            details.setIntensity(cursor.getInt(cursor.getColumnIndex("KEY_WEIGHT_UNIT")));
            details.setDurationSec(cursor.getInt(cursor.getColumnIndex("KEY_WEIGHT_ID")));
            details.setCadence(cursor.getInt(cursor.getColumnIndex("KEY_WAIST")));
            details.setStride(cursor.getInt(cursor.getColumnIndex("KEY_WAIST_UNIT")));
            details.setWarmup(cursor.getInt(cursor.getColumnIndex("KEY_HIP")));
            details.setCooldown(cursor.getInt(cursor.getColumnIndex("KEY_HIP_UNIT")));
            details.setRating(cursor.getInt(cursor.getColumnIndex("KEY_ACTIVITY_LEVEL")));
            details.setFinishedAt(cursor.getLong(cursor.getColumnIndex("KEY_LAST_MODIFIED_TIME")));
            details.setSets(AgeUtils.getAgeInYears(details.getTimestamp()));
            cursor.moveToNext();
        }
        cursor.close();
        return details;
    }

    public static ExerciseStats get() {
        // Same result as getUserDetails: the row object, or null for an empty table.
        return getUserDetails();
    }
}
