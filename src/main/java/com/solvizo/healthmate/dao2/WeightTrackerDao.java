/*
 * Stores and reads weight-tracker rows in the WEIGHT_TRACKER SQLite table through static methods
 * that share the handle from getDatabase(). Writes copy MealEntry2 getters into the table's
 * columns: insert fills most of them, and update fills a subset keyed by getCount(). Reads turn a
 * cursor row back into a MealEntry2 through fromCursor, which uses the entry's weight-named
 * setters. Single-entry queries order by KEY_WEIGHT_DATE_TIME, so "latest" means the largest
 * date-time, not the last insert.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvizo.healthmate.dao.BaseDao;
import com.solvizo.healthmate.model2.MealEntry2;

import java.util.ArrayList;

public class WeightTrackerDao extends BaseDao {

    /**
     * Projection used by getAll. It lists KEY_PHOTO and KEY_CLOUD_PHOTO, which fromCursor never
     * reads, and it does not list KEY_CLOUD_ID, which insert writes.
     */
    private static final String[] columns = {
            "WEIGHT_TRACKER_ID",
            "KEY_WEIGHT",
            "KEY_WEIGHT_UNIT",
            "KEY_HEIGHT",
            "KEY_HEIGHT_UNIT",
            "KEY_VARIATION_FROM_GOAL",
            "KEY_FAT_MASS",
            "KEY_BMI",
            "KEY_GOAL_ITEM",
            "KEY_TAGS",
            "KEY_WEIGHT_DATE_TIME",
            "KEY_COMMENTS",
            "KEY_PHOTO",
            "KEY_CLOUD_PHOTO",
            "KEY_LAST_MODIFIED_TIME",
    };

    /**
     * Returns the number of rows removed, which is 0 when no row has that id.
     */
    public static int deleteById(int id) {
        return getDatabase().delete("WEIGHT_TRACKER", "WEIGHT_TRACKER_ID='" + id + "'", null);
    }

    /**
     * All inserts run in one transaction. The method returns 1 after the commit and 0 after any
     * thrown exception, in which case endTransaction rolls back every row inserted so far. An
     * empty list still returns 1.
     */
    public static int saveAll(ArrayList<MealEntry2> list) {
        getDatabase().beginTransaction();
        try {
            for (MealEntry2 fieldList : list) {
                insert(fieldList);
            }
            getDatabase().setTransactionSuccessful();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getDatabase().endTransaction();
        }
        return 0;
    }

    /**
     * KEY_CLOUD_ID and KEY_LAST_MODIFIED_TIME each take a separate currentTimeMillis() reading, so
     * they can differ. The method returns SQLiteDatabase.insert's row id, which is -1 on failure.
     */
    public static long insert(MealEntry2 bodyMeasurement) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("KEY_CLOUD_ID", System.currentTimeMillis());
        initialValues.put("KEY_WEIGHT", bodyMeasurement.getCalories());
        initialValues.put("KEY_WEIGHT_UNIT", bodyMeasurement.getServings());
        initialValues.put("KEY_HEIGHT", bodyMeasurement.getCarbs());
        initialValues.put("KEY_HEIGHT_UNIT", bodyMeasurement.getRating());
        initialValues.put("KEY_VARIATION_FROM_GOAL", bodyMeasurement.getSugar());
        initialValues.put("KEY_FAT_MASS", bodyMeasurement.getProtein());
        initialValues.put("KEY_BMI", bodyMeasurement.getSodium());
        initialValues.put("KEY_GOAL_ITEM", bodyMeasurement.getTitle());
        initialValues.put("KEY_TAGS", bodyMeasurement.getLabel());
        initialValues.put("KEY_WEIGHT_DATE_TIME", bodyMeasurement.getDuration());
        initialValues.put("KEY_COMMENTS", bodyMeasurement.getComments());
        initialValues.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().insert("WEIGHT_TRACKER", null, initialValues);
    }

    /**
     * Finds the entry with the greatest KEY_WEIGHT_DATE_TIME strictly below time, or null if there
     * is none. For example, with entries at 100 and 200, time 200 gives the entry at 100 and time
     * 100 gives null.
     */
    public static MealEntry2 getLastBefore(long time) {
        SQLiteDatabase database = getDatabase();
        String sql = "SELECT * FROM WEIGHT_TRACKER WHERE KEY_WEIGHT_DATE_TIME < " + time
                + " ORDER BY KEY_WEIGHT_DATE_TIME DESC LIMIT 1";
        MealEntry2 m = null;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                m = fromCursor(cursor);
            }
            cursor.close();
        }
        return m;
    }

    /**
     * The cursor must already sit on a row, and every named column must be in its projection. Both
     * SELECT * and the columns array meet this.
     */
    private static MealEntry2 fromCursor(Cursor cursor) {
        MealEntry2 r = new MealEntry2();
        r.setId(cursor.getInt(cursor.getColumnIndex("WEIGHT_TRACKER_ID")));
        r.setWeight(cursor.getFloat(cursor.getColumnIndex("KEY_WEIGHT")));
        r.setWeightUnit(cursor.getInt(cursor.getColumnIndex("KEY_WEIGHT_UNIT")));
        r.setHeight(cursor.getFloat(cursor.getColumnIndex("KEY_HEIGHT")));
        r.setHeightUnit(cursor.getInt(cursor.getColumnIndex("KEY_HEIGHT_UNIT")));
        r.setVariationFromGoal(cursor.getFloat(cursor.getColumnIndex("KEY_VARIATION_FROM_GOAL")));
        r.setBmi(cursor.getFloat(cursor.getColumnIndex("KEY_BMI")));
        r.setFatMass(cursor.getFloat(cursor.getColumnIndex("KEY_FAT_MASS")));
        r.setGoalItem(cursor.getString(cursor.getColumnIndex("KEY_GOAL_ITEM")));
        r.setTags(cursor.getString(cursor.getColumnIndex("KEY_TAGS")));
        r.setComments(cursor.getString(cursor.getColumnIndex("KEY_COMMENTS")));
        r.setWeightDateTime(cursor.getLong(cursor.getColumnIndex("KEY_WEIGHT_DATE_TIME")));
        r.setLastModifiedTime(cursor.getLong(cursor.getColumnIndex("KEY_LAST_MODIFIED_TIME")));
        return r;
    }

    /**
     * Height, goal item and date-time keep their stored values. The row is chosen by the
     * measurement's getCount(), and the number of updated rows is returned.
     */
    public static int update(MealEntry2 measurement) {
        ContentValues values = new ContentValues();
        values.put("KEY_WEIGHT", measurement.getCalories());
        values.put("KEY_WEIGHT_UNIT", measurement.getServings());
        values.put("KEY_FAT_MASS", measurement.getProtein());
        values.put("KEY_BMI", measurement.getSodium());
        values.put("KEY_VARIATION_FROM_GOAL", measurement.getSugar());
        values.put("KEY_TAGS", measurement.getLabel());
        values.put("KEY_COMMENTS", measurement.getComments());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().update("WEIGHT_TRACKER", values, "WEIGHT_TRACKER_ID='" + measurement.getCount() + "'", null);
    }

    public static long deleteAll() {
        return getDatabase().delete("WEIGHT_TRACKER", null, null);
    }

    /**
     * The inner finally closes the cursor before the catch runs. On an empty table the fallback
     * also finds no row, so null is returned.
     */
    public static MealEntry2 getLatest() {
        try {
            String sql = "SELECT * FROM WEIGHT_TRACKER ORDER BY KEY_WEIGHT_DATE_TIME DESC LIMIT 1";
            Cursor cursor = getDatabase().rawQuery(sql, null);
            try {
                cursor.moveToFirst();
                MealEntry2 m = fromCursor(cursor);
                return m;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // An empty result makes reading the cursor fail; fall back to the entry before now
            return getLastBefore(System.currentTimeMillis());
        }
    }

    /**
     * COUNT always yields one row, so moveToFirst succeeds and an empty table gives 0.
     */
    public static int getCount() {
        Cursor cursor = getDatabase().rawQuery("SELECT COUNT (WEIGHT_TRACKER_ID) FROM WEIGHT_TRACKER", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Rows come in ascending KEY_WEIGHT_DATE_TIME order. On an empty table the cursor is already
     * after the last row, so the loop never runs and the list is empty.
     */
    public static ArrayList<MealEntry2> getAll() {
        ArrayList<MealEntry2> list = new ArrayList<>();
        MealEntry2 item;
        Cursor cursor = getDatabase().query("WEIGHT_TRACKER",
                columns, null, null, null, null, "KEY_WEIGHT_DATE_TIME");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            item = fromCursor(cursor);
            list.add(item);
        }
        cursor.close();
        return list;
    }

    public static MealEntry2 get() {
        return getLatest();
    }

    public static ArrayList<MealEntry2> getAllEntries() {
        return getAll();
    }

    public static MealEntry2 getEntry(long time) {
        return getLastBefore(time);
    }

    public static long insert10(MealEntry2 entry) {
        return insert(entry);
    }
}
