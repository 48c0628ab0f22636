/*
 * Stores sleep sessions in the SLEEP table and maps each row to a SessionProgress object, reusing
 * that model's fields for the sleep columns (start and end time, time slept, goal, debt, tags,
 * mood and comments). insert, update and fromCursor each hold that mapping, so a column added to
 * one must be added to the others to round-trip. Every write stamps KEY_LAST_MODIFIED_TIME with
 * the current time. findByDate picks one session per local day by its end time, and getAll lists
 * sessions oldest end first.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvizo.healthmate.dao.BaseDao;
import com.solvizo.healthmate.model2.SessionProgress;

import java.util.ArrayList;
import java.util.Calendar;

public class SleepDao extends BaseDao {
    /**
     * Projection shared by findByDate and getAll; KEY_SLEEP_PATTERN is selected here but neither
     * written by insert nor read by fromCursor.
     */
    private final static String[] columns = {"SLEEP_ID", "KEY_START_TIME", "KEY_END_TIME", "KEY_TIME_SLEPT", "KEY_GOAL_SLEEP_TIME", "KEY_SLEEP_DEBT", "KEY_TAGS", "KEY_SLEEP_PATTERN", "KEY_MOOD", "KEY_COMMENTS", "KEY_LAST_MODIFIED_TIME"};

    public static int deleteById(int itemId) {
        // The id becomes a quoted literal, e.g. SLEEP_ID='12'; the count of deleted rows is
        // returned, 0 when none matched.
        return getDatabase().delete("SLEEP", "SLEEP_ID='" + itemId + "'", null);
    }

    // Returns 1 when every item was inserted in one transaction, 0 otherwise.
    public static int insertAll(ArrayList<SessionProgress> list) {
        int result = 0;
        getDatabase().beginTransaction();
        try {
            // An exception from any insert skips setTransactionSuccessful, so endTransaction rolls
            // back the whole batch.
            for (SessionProgress item : list) insert(item);
            getDatabase().setTransactionSuccessful();
            result = 1;
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            getDatabase().endTransaction();
        }
        return result;
    }

    public static long insert(SessionProgress item) {
        ContentValues values = new ContentValues();
        // KEY_CLOUD_ID is set to the insert time in milliseconds; update never rewrites it.
        values.put("KEY_CLOUD_ID", System.currentTimeMillis());
        values.put("KEY_START_TIME", item.getStartedAt());
        values.put("KEY_END_TIME", item.getEndedAt());
        values.put("KEY_TIME_SLEPT", item.getResumedAt());
        values.put("KEY_GOAL_SLEEP_TIME", item.getSyncedAt());
        values.put("KEY_SLEEP_DEBT", item.getPausedAt());
        values.put("KEY_TAGS", item.getTitle());
        values.put("KEY_MOOD", item.getScore());
        values.put("KEY_COMMENTS", item.getStatus());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().insert("SLEEP", null, values);
    }

    // Latest entry whose end time falls on the calendar day of the given time.
    public static SessionProgress findByDate(long utcTime) {
        Calendar calBOD = Calendar.getInstance();
        Calendar calEOD = Calendar.getInstance();
        calBOD.setTimeInMillis(utcTime);
        calEOD.setTimeInMillis(utcTime);
        // Hour, minute, second and millisecond are cleared, so both bounds fall on local midnight:
        // 14:35:20.500 gives 00:00:00.000 up to 00:00:00.000 the next day.
        calBOD.set(Calendar.HOUR_OF_DAY, 0);
        calBOD.set(Calendar.MINUTE, 0);
        calBOD.set(Calendar.SECOND, 0);
        calBOD.set(Calendar.MILLISECOND, 0);
        // The day is added before the time is cleared, so 31 January 23:50 moves to 1 February and
        // then to its midnight.
        calEOD.add(Calendar.DATE, 1);
        calEOD.set(Calendar.HOUR_OF_DAY, 0);
        calEOD.set(Calendar.MINUTE, 0);
        calEOD.set(Calendar.SECOND, 0);
        calEOD.set(Calendar.MILLISECOND, 0);
        // The upper bound is exclusive, so a session ending exactly at the next midnight counts
        // for the following day; descending order puts the latest end time first.
        Cursor cursor = getDatabase().query("SLEEP", columns, "KEY_END_TIME>='" + calBOD.getTimeInMillis() + "' AND KEY_END_TIME<'" + calEOD.getTimeInMillis() + "'", null, null, null, "KEY_END_TIME DESC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            SessionProgress item = fromCursor(cursor);
            cursor.close();
            return item;
        } else {
            cursor.close();
            return null;
        }
    }

    private static SessionProgress fromCursor(Cursor cursor) {
        SessionProgress item = new SessionProgress();
        // SLEEP_ID goes into counter, which update later uses to pick the row to change.
        item.setCounter(cursor.getInt(cursor.getColumnIndex("SLEEP_ID")));
        item.setStartedAt(cursor.getLong(cursor.getColumnIndex("KEY_START_TIME")));
        item.setEndedAt(cursor.getLong(cursor.getColumnIndex("KEY_END_TIME")));
        item.setResumedAt(cursor.getLong(cursor.getColumnIndex("KEY_TIME_SLEPT")));
        item.setSyncedAt(cursor.getLong(cursor.getColumnIndex("KEY_GOAL_SLEEP_TIME")));
        item.setPausedAt(cursor.getLong(cursor.getColumnIndex("KEY_SLEEP_DEBT")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("KEY_TAGS")));
        item.setScore(cursor.getInt(cursor.getColumnIndex("KEY_MOOD")));
        item.setStatus(cursor.getString(cursor.getColumnIndex("KEY_COMMENTS")));
        // The last-modified time, not the start or end, becomes the item's timestamp.
        item.setTimestamp(cursor.getLong(cursor.getColumnIndex("KEY_LAST_MODIFIED_TIME")));
        return item;
    }

    public static int update(SessionProgress item) {
        ContentValues values = new ContentValues();
        // KEY_GOAL_SLEEP_TIME and KEY_CLOUD_ID are left as stored; only the fields below change,
        // and the returned count is the number of rows with this SLEEP_ID.
        values.put("KEY_START_TIME", item.getStartedAt());
        values.put("KEY_END_TIME", item.getEndedAt());
        values.put("KEY_TIME_SLEPT", item.getResumedAt());
        values.put("KEY_SLEEP_DEBT", item.getPausedAt());
        values.put("KEY_TAGS", item.getTitle());
        values.put("KEY_COMMENTS", item.getStatus());
        values.put("KEY_MOOD", item.getScore());
        values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
        return getDatabase().update("SLEEP", values, "SLEEP_ID='" + item.getCounter() + "'", null);
    }

    public static long deleteAll() {
        return getDatabase().delete("SLEEP", null, null);
    }

    public static ArrayList<SessionProgress> getAll() {
        ArrayList<SessionProgress> list = new ArrayList<>();
        // Sorted by KEY_END_TIME ascending, so the oldest session comes first; an empty table
        // gives an empty list.
        Cursor cursor = getDatabase().query("SLEEP", columns, null, null, null, null, "KEY_END_TIME");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(fromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
