package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvizo.healthmate.dao.BaseDao;
import com.solvizo.healthmate.model2.SessionRecord;

import java.util.ArrayList;

/**
 * Static access to the GOALS table through the shared database from BaseDao. A goal is a
 * SessionRecord: count is the goal type (3 water, 4 nutrition, the weight goal type from the
 * weight_goal_type preference), label the goal as JSON, timestamp the date time it was set and
 * active whether it was achieved.
 */
public class GoalDao extends BaseDao {

	public static final String KEY_ID = "GOAL_ID";
	public static final String KEY_GOAL_TYPE = "KEY_GOAL_TYPE";
	public static final String KEY_GOAL_ACHIEVED = "KEY_GOAL_ACHIEVED";
	public static final String KEY_GOAL_ITEM = "KEY_GOAL_ITEM";
	public static final String KEY_GOAL_DATE_TIME = "KEY_GOAL_DATE_TIME";

	private static final String[] allColumns = new String[] { KEY_ID, KEY_GOAL_TYPE, KEY_GOAL_ACHIEVED, KEY_GOAL_ITEM,
			KEY_GOAL_DATE_TIME };

	public static int deleteById(final int id) {
		return BaseDao.getDatabase().delete("GOALS", KEY_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public static long deleteAllGoals() {
		return BaseDao.getDatabase().delete("GOALS", null, null);
	}

	/**
	 * All rows in one transaction: 1 when the list was committed, 0 when anything threw and the
	 * whole batch was rolled back.
	 */
	public static int insertGoals(final ArrayList<SessionRecord> list) {
		int result = 0;
		BaseDao.getDatabase().beginTransaction();
		try {
			for (final SessionRecord goal : list) {
				insertGoal(goal);
			}
			BaseDao.getDatabase().setTransactionSuccessful();
			result = 1;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		finally {
			BaseDao.getDatabase().endTransaction();
		}
		return result;
	}

	/**
	 * KEY_CLOUD_ID takes the current time. Returns the new row id or -1.
	 */
	public static long insertGoal(final SessionRecord goal) {
		final ContentValues values = new ContentValues();
		values.put("KEY_CLOUD_ID", System.currentTimeMillis());
		values.put(KEY_GOAL_TYPE, goal.getCount());
		values.put(KEY_GOAL_ACHIEVED, goal.isActive() ? 1 : 0);
		values.put(KEY_GOAL_ITEM, goal.getLabel());
		values.put(KEY_GOAL_DATE_TIME, goal.getTimestamp());
		return BaseDao.getDatabase().insert("GOALS", null, values);
	}

	/**
	 * Rewrites the goal JSON, its achieved flag and date time. Returns the rows updated.
	 */
	public static int updateGoal(final SessionRecord goal) {
		final ContentValues values = new ContentValues();
		values.put(KEY_GOAL_ACHIEVED, goal.isActive() ? 1 : 0);
		values.put(KEY_GOAL_ITEM, goal.getLabel());
		values.put(KEY_GOAL_DATE_TIME, goal.getTimestamp());
		return BaseDao.getDatabase().update("GOALS", values, KEY_ID + " = ?",
				new String[] { String.valueOf(goal.getSessionId()) });
	}

	/**
	 * Sets KEY_GOAL_ACHIEVED on the goal with this id. Returns the rows updated.
	 */
	public static int markAchieved(final int id) {
		final ContentValues values = new ContentValues();
		values.put(KEY_GOAL_ACHIEVED, 1);
		return BaseDao.getDatabase().update("GOALS", values, KEY_ID + " = ?", new String[] { String.valueOf(id) });
	}

	private static SessionRecord fromCursor(final Cursor cursor) {
		final SessionRecord goal = new SessionRecord();
		goal.setSessionId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
		goal.setCount(cursor.getInt(cursor.getColumnIndex(KEY_GOAL_TYPE)));
		goal.setActive(cursor.getInt(cursor.getColumnIndex(KEY_GOAL_ACHIEVED)) == 1);
		goal.setLabel(cursor.getString(cursor.getColumnIndex(KEY_GOAL_ITEM)));
		goal.setTimestamp(cursor.getLong(cursor.getColumnIndex(KEY_GOAL_DATE_TIME)));
		return goal;
	}

	/**
	 * The newest goal of this type set at or before time, or null when there is none.
	 */
	public static SessionRecord getLatestGoal(final int type, final long time) {
		final Cursor cursor = BaseDao.getDatabase().query("GOALS", allColumns,
				KEY_GOAL_TYPE + " = ? AND " + KEY_GOAL_DATE_TIME + " <= ?",
				new String[] { String.valueOf(type), String.valueOf(time) }, null, null,
				KEY_GOAL_DATE_TIME + " DESC, " + KEY_ID + " DESC", "1");
		SessionRecord goal = null;
		if (cursor.moveToFirst()) {
			goal = fromCursor(cursor);
		}
		cursor.close();
		return goal;
	}

	public static SessionRecord getGoal(final int type, final long time) {
		return getLatestGoal(type, time);
	}

	/**
	 * Every goal, oldest first.
	 */
	public static ArrayList<SessionRecord> getAll() {
		final ArrayList<SessionRecord> list = new ArrayList<SessionRecord>();
		final Cursor cursor = BaseDao.getDatabase().query("GOALS", allColumns, null, null, null, null, KEY_GOAL_DATE_TIME);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(fromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
}
