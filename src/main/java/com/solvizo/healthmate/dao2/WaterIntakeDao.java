/*
 * Stores daily water intake entries in the WATER_INTAKE table and maps each row to a
 * BodyMeasurement object, reusing that model's fields: height holds the intake, repeats the unit,
 * waist the ideal intake, chest the dehydration factor and note the intake items. insert, update
 * and fromCursor each hold this mapping, so they must change together. findByDate returns the
 * latest entry of a local day by its date-time, and getAll lists entries oldest first. Every write
 * stamps KEY_LAST_MODIFIED_TIME, read back as updatedAt.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvizo.healthmate.dao.BaseDao;
import com.solvizo.healthmate.model2.BodyMeasurement;

import java.util.ArrayList;
import java.util.Calendar;

public class WaterIntakeDao extends BaseDao {
    /**
     * Projection shared by findByDate and getAll; it does not include KEY_CLOUD_ID, which insert
     * writes.
     */
    private final static String[] columns = {"WATER_INTAKE_ID", "KEY_WATER_INTAKE", "KEY_WATER_UNIT", "KEY_IDEAL_WATER_INTAKE", "KEY_WATER_DATE_TIME", "KEY_DEHYDRATION_FACTOR", "KEY_WATER_INTAKE_ITEMS", "KEY_LAST_MODIFIED_TIME"};

    // Returns 1 when every item was inserted in one transaction, 0 otherwise.
    public static int insertAll(ArrayList<BodyMeasurement> list) {
        int result = 0;
        getDatabase().beginTransaction();
        try {
            // An exception from any insert leaves the transaction unmarked, so endTransaction in
            // finally rolls back every row of the batch.
            for (BodyMeasurement item : list) insert(item);
            getDatabase().setTransactionSuccessful();
            result = 1;
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            getDatabase().endTransaction();
        }
        return result;
    }

    public static long insert(BodyMeasurement item) {
        ContentValues values = new ContentValues();
        // The cloud id is the insert time in milliseconds, written once here and not by update.
        values.put("KEY_CLOUD_ID", System.currentTimeMillis());
        // KEY_WATER_DATE_TIME comes from createdAt and is the column findByDate and getAll filter
        // and sort on.
        values.put("KEY_WATER_DATE_TIME", item.getCreatedAt());
        values.put("KEY_WATER_INTAKE", item.getHeight());
        values.put("KEY_WATER_UNIT", item.getRepeats());
        values.put("KEY_IDEAL_WATER_INTAKE", item.getWaist());
        values.put("KEY_DEHYDRATION_FACTOR", item.getChest());
        values.put("KEY_WATER_INTAKE_ITEMS", item.getNote());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().insert("WATER_INTAKE", null, values);
    }

    // Latest entry recorded on the calendar day of the given time.
    public static BodyMeasurement findByDate(long utcTime) {
        Calendar calBOD = Calendar.getInstance();
        Calendar calEOD = Calendar.getInstance();
        calBOD.setTimeInMillis(utcTime);
        calEOD.setTimeInMillis(utcTime);
        // Bounds are local days in the default time zone. Hour, minute, second and millisecond are
        // cleared, so 09:10:05 gives 00:00:00 up to 00:00:00 the next day. Adding the day first lets Calendar
        // roll over months and years.
        calBOD.set(Calendar.HOUR_OF_DAY, 0);
        calBOD.set(Calendar.MINUTE, 0);
        calBOD.set(Calendar.SECOND, 0);
        calBOD.set(Calendar.MILLISECOND, 0);
        calEOD.add(Calendar.DATE, 1);
        calEOD.set(Calendar.HOUR_OF_DAY, 0);
        calEOD.set(Calendar.MINUTE, 0);
        calEOD.set(Calendar.SECOND, 0);
        calEOD.set(Calendar.MILLISECOND, 0);
        // The lower bound is inclusive and the upper exclusive, so an entry at exactly the next
        // midnight belongs to the next day; descending order makes the first row the latest of the
        // day.
        Cursor cursor = getDatabase().query("WATER_INTAKE", columns, "KEY_WATER_DATE_TIME>='" + calBOD.getTimeInMillis() + "' AND KEY_WATER_DATE_TIME<'" + calEOD.getTimeInMillis() + "'", null, null, null, "KEY_WATER_DATE_TIME DESC");
        // A null cursor is treated like a day with no entry.
        if (cursor == null) return null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            BodyMeasurement item = fromCursor(cursor);
            cursor.close();
            return item;
        } else {
            cursor.close();
            return null;
        }
    }

    private static BodyMeasurement fromCursor(Cursor cursor) {
        BodyMeasurement item = new BodyMeasurement();
        item.setId(cursor.getInt(cursor.getColumnIndex("WATER_INTAKE_ID")));
        item.setCreatedAt(cursor.getLong(cursor.getColumnIndex("KEY_WATER_DATE_TIME")));
        item.setHeight(cursor.getFloat(cursor.getColumnIndex("KEY_WATER_INTAKE")));
        item.setRepeats(cursor.getInt(cursor.getColumnIndex("KEY_WATER_UNIT")));
        item.setWaist(cursor.getFloat(cursor.getColumnIndex("KEY_IDEAL_WATER_INTAKE")));
        item.setChest(cursor.getFloat(cursor.getColumnIndex("KEY_DEHYDRATION_FACTOR")));
        item.setNote(cursor.getString(cursor.getColumnIndex("KEY_WATER_INTAKE_ITEMS")));
        item.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("KEY_LAST_MODIFIED_TIME")));
        return item;
    }

    public static void deleteById(int itemId) {
        // Nothing is returned, so callers cannot tell whether a row with this id existed; the id
        // is quoted as in WATER_INTAKE_ID = '3'.
        getDatabase().delete("WATER_INTAKE", "WATER_INTAKE_ID = '" + itemId + "'", null);
    }

    public static int update(BodyMeasurement item) {
        ContentValues values = new ContentValues();
        // Date-time and intake items are not rewritten, so an update keeps the entry on its
        // original day and keeps its item list.
        values.put("KEY_WATER_INTAKE", item.getHeight());
        values.put("KEY_WATER_UNIT", item.getRepeats());
        values.put("KEY_IDEAL_WATER_INTAKE", item.getWaist());
        values.put("KEY_DEHYDRATION_FACTOR", item.getChest());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().update("WATER_INTAKE", values, "WATER_INTAKE_ID='" + item.getId() + "'", null);
    }

    public static long deleteAll() {
        return getDatabase().delete("WATER_INTAKE", null, null);
    }

    public static ArrayList<BodyMeasurement> getAll() {
        ArrayList<BodyMeasurement> list = new ArrayList<>();
        // Sorted by KEY_WATER_DATE_TIME ascending; an empty table gives an empty list.
        Cursor cursor = getDatabase().query("WATER_INTAKE", columns, null, null, null, null, "KEY_WATER_DATE_TIME");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(fromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
