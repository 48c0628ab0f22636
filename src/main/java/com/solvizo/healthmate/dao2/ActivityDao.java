/*
 * Stores exercise entries in the ACTIVITY table of the shared database from BaseDao.getDatabase()
 * and reads them back as ExerciseRecord objects. Writes go through insertActivity, alone or
 * batched inside one transaction by insertAll, and updateActivity rewrites some columns of an
 * existing row. Reads go through getByDate, which keeps only the rows of one calendar day, or
 * through getAll. Both turn each row into a record with fromCursor. findByName and canFitDuration
 * build on getByDate, so they see only the entries of the day that contains the timestamp they are
 * given.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvizo.healthmate.dao.BaseDao;
import com.solvizo.healthmate.model2.ExerciseRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityDao extends BaseDao {

	public static final String KEY_ACTIVITY_ID = "ACTIVITY_ID";
	public static final String KEY_ACTIVITY_NAME = "KEY_ACTIVITY_NAME";
	public static final String KEY_ACTIVITY_TYPE = "KEY_ACTIVITY_TYPE";
	public static final String KEY_MINUTES_PERFORMED = "KEY_MINUTES_PERFORMED";
	public static final String KEY_CALORIES_BURNED = "KEY_CALORIES_BURNED";
	public static final String KEY_ACTIVITY_DATE_TIME = "KEY_ACTIVITY_DATE_TIME";
	public static final String KEY_CAL_BURNED_PER_100_MIN = "KEY_CAL_BURNED_PER_100_MIN";
	public static final String KEY_IS_USER_CREATED_ACTIVITY = "KEY_IS_USER_CREATED_ACTIVITY";
	public static final String KEY_HEART_RATE = "KEY_HEART_RATE";
	public static final String KEY_COMMENTS = "KEY_COMMENTS";
	public static final String KEY_INTENSITY = "KEY_INTENSITY";
	public static final String KEY_ADDNL_FIELDS = "KEY_ADDNL_FIELDS";
	public static final String KEY_PHOTO = "KEY_PHOTO";
	public static final String KEY_CLOUD_PHOTO = "KEY_CLOUD_PHOTO";
	public static final String KEY_LAST_MODIFIED_TIME = "KEY_LAST_MODIFIED_TIME";

	/**
	 * Column list passed to both queries in this class. fromCursor finds each column by its name,
	 * so the order here does not matter, but every column fromCursor reads must be listed here.
	 */
	private static final String[] allColumns = new String[] { KEY_ACTIVITY_ID, KEY_ACTIVITY_NAME, KEY_ACTIVITY_TYPE,
			KEY_MINUTES_PERFORMED, KEY_CALORIES_BURNED, KEY_ACTIVITY_DATE_TIME, KEY_CAL_BURNED_PER_100_MIN,
			KEY_IS_USER_CREATED_ACTIVITY, KEY_HEART_RATE, KEY_COMMENTS, KEY_INTENSITY, KEY_ADDNL_FIELDS, KEY_PHOTO,
			KEY_CLOUD_PHOTO, KEY_LAST_MODIFIED_TIME };

	/**
	 * Removes the row whose id equals the given value and returns how many rows were deleted,
	 * which is 0 when none matched.
	 */
	public static int deleteById(final int id) {

		final int result = BaseDao.getDatabase().delete("ACTIVITY", KEY_ACTIVITY_ID + "='" + id + "'", null);
		return result;

	}

	/**
	 * Inserts every record inside one transaction so the rows are committed together. If any
	 * insert throws, setTransactionSuccessful is skipped, endTransaction rolls the whole batch
	 * back, and 0 is returned. Otherwise the result is 1, not the row count, and an empty list
	 * still returns 1.
	 */
	public static int insertAll(final ArrayList<ExerciseRecord> list) {

		int result = 0;
		BaseDao.getDatabase().beginTransaction();

		try {

			for (final ExerciseRecord record : list) {

				insertActivity(record);

			}
			BaseDao.getDatabase().setTransactionSuccessful();
			result = 1;
		}
		catch (final Exception e) {

			e.printStackTrace();
		}
		finally {
			// endTransaction has to run on both the success and failure paths, or the database
			// would be left inside an open transaction.
			BaseDao.getDatabase().endTransaction();
		}

		return result;

	}

	/**
	 * Builds one new row from the record and returns the row id given by SQLiteDatabase.insert,
	 * which is -1 when the insert fails. No activity id is put here, and KEY_CLOUD_ID and the
	 * modified time both take the current clock value in milliseconds.
	 */
	public static long insertActivity(final ExerciseRecord exerciseRecord) {

		final ContentValues values = new ContentValues();

		values.put("KEY_CLOUD_ID", System.currentTimeMillis());
		values.put(KEY_ACTIVITY_NAME, exerciseRecord.getActivityName());
		values.put(KEY_ACTIVITY_TYPE, exerciseRecord.getActivityType());
		values.put(KEY_CALORIES_BURNED, exerciseRecord.getCaloriesBurned());
		values.put(KEY_ACTIVITY_DATE_TIME, exerciseRecord.getActivityDateTime());
		values.put(KEY_MINUTES_PERFORMED, exerciseRecord.getMinutesPerformed());
		values.put(KEY_CAL_BURNED_PER_100_MIN, exerciseRecord.getCalBurnedPer100Min());
		values.put(KEY_HEART_RATE, exerciseRecord.getHeartRate());
		// The flag is stored as 1 or 0, and fromCursor reads it back as true only for exactly 1.
		values.put(KEY_IS_USER_CREATED_ACTIVITY, exerciseRecord.isUserCreatedActivity() ? 1 : 0);
		values.put(KEY_COMMENTS, exerciseRecord.getComments());
		values.put(KEY_LAST_MODIFIED_TIME, System.currentTimeMillis());

		final long returnVal = BaseDao.getDatabase().insert("ACTIVITY", null, values);
		return returnVal;

	}

	/**
	 * Copies the row under the cursor into a new ExerciseRecord, finding each column by its name.
	 * The cursor must already sit on a valid row, and it is neither moved nor closed here.
	 */
	private static ExerciseRecord fromCursor(final Cursor cursor) {

		final ExerciseRecord activityRecord = new ExerciseRecord();

		activityRecord.setIndex(cursor.getInt(cursor.getColumnIndex(ActivityDao.KEY_ACTIVITY_ID)));
		activityRecord.setTitle(cursor.getString(cursor.getColumnIndex(ActivityDao.KEY_ACTIVITY_NAME)));
		activityRecord.setCategory(cursor.getInt(cursor.getColumnIndex(ActivityDao.KEY_ACTIVITY_TYPE)));
		activityRecord.setCreatedAt(cursor.getLong(cursor.getColumnIndex(ActivityDao.KEY_ACTIVITY_DATE_TIME)));
		activityRecord.setSets(cursor.getInt(cursor.getColumnIndex(ActivityDao.KEY_CALORIES_BURNED)));
		activityRecord.setRepeats(cursor.getInt(cursor.getColumnIndex(ActivityDao.KEY_MINUTES_PERFORMED)));
		activityRecord.setDuration(cursor.getInt(cursor.getColumnIndex(ActivityDao.KEY_HEART_RATE)));
		activityRecord.setWeight(cursor.getInt(cursor.getColumnIndex(ActivityDao.KEY_CAL_BURNED_PER_100_MIN)));
		activityRecord
				.setCompleted(cursor.getInt(cursor.getColumnIndex(ActivityDao.KEY_IS_USER_CREATED_ACTIVITY)) == 1);
		activityRecord.setUri(cursor.getString(cursor.getColumnIndex(ActivityDao.KEY_COMMENTS)));
		activityRecord.setTimestamp(cursor.getLong(cursor.getColumnIndex(ActivityDao.KEY_LAST_MODIFIED_TIME)));

		return activityRecord;

	}

	/**
	 * Returns the first entry of the day containing c whose name equals the given name after both
	 * are trimmed, or null when none match. Because getByDate sorts newest first, the latest
	 * matching entry of that day is the one returned. A null name throws inside the try, so every
	 * record is skipped and null is returned.
	 */
	public static ExerciseRecord findByName(final String name, final long c) {

		final List<ExerciseRecord> activities = ActivityDao.getByDate(c);

		for (int i = 0; i < activities.size(); i++) {

			try {
				final ExerciseRecord record = activities.get(i);

				if (name.trim().equals(record.getActivityName().trim())) {
					return record;
				}
			}
			catch (final Exception e) {
				// records that cannot be compared are skipped
			}

		}

		return null;

	}

	/**
	 * Returns the entries whose date-time falls on the calendar day, in the device's default time
	 * zone, that contains the given timestamp. The list is sorted newest first and is empty when
	 * that day has no entries.
	 */
	public static List<ExerciseRecord> getByDate(final long date) {

		final List<ExerciseRecord> list = new ArrayList<ExerciseRecord>();

		final Calendar activityCalendarStart = Calendar.getInstance();
		final Calendar activityCalendarEnd = Calendar.getInstance();

		activityCalendarStart.setTimeInMillis(date);
		activityCalendarEnd.setTimeInMillis(date);

		// The window runs from 00:00:00.000 to 23:59:59.999 of the day containing date.
		activityCalendarStart.set(Calendar.HOUR_OF_DAY, 0);
		activityCalendarStart.set(Calendar.MINUTE, 0);
		activityCalendarStart.set(Calendar.SECOND, 0);
		activityCalendarStart.set(Calendar.MILLISECOND, 0);

		activityCalendarEnd.set(Calendar.HOUR_OF_DAY, 23);
		activityCalendarEnd.set(Calendar.MINUTE, 59);
		activityCalendarEnd.set(Calendar.SECOND, 59);
		activityCalendarEnd.set(Calendar.MILLISECOND, 999);

		final Cursor cursor = BaseDao.getDatabase().query("ACTIVITY", ActivityDao.allColumns,
				KEY_ACTIVITY_DATE_TIME + ">='" + activityCalendarStart.getTimeInMillis() + "'" + " AND "
						+ KEY_ACTIVITY_DATE_TIME + "<='" + activityCalendarEnd.getTimeInMillis() + "'", null, null,
				null, KEY_ACTIVITY_DATE_TIME + " DESC");

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and the list stays empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			final ExerciseRecord activityRecord = ActivityDao.fromCursor(cursor);
			list.add(activityRecord);
			cursor.moveToNext();

		}

		// Closing here releases the query's resources, and the records already hold the values
		// that were read.
		cursor.close();
		return list;

	}

	/**
	 * Checks whether adding duration minutes to the day containing date keeps that day's total at
	 * or under a full day. When activityId is positive, the entry with that id is left out of the
	 * sum. Example: entries of 600 and 500 minutes plus a duration of 400 give 1500, so the result
	 * is false. If activityId names the 500-minute entry, the sum is 1000, so the result is true.
	 */
	public static boolean canFitDuration(final long date, final int duration, final int activityId) {

		int totalDuration = 0;
		final List<ExerciseRecord> list = getByDate(date);

		for (final ExerciseRecord activity : list) {

			if (activityId > 0) {

				if (activityId == activity.getActivityId()) {
					continue;
				}

			}

			totalDuration += activity.getMinutesPerformed();
		}

		// 1440 minutes in a day
		return (totalDuration + duration <= 1440);
	}

	/**
	 * Changes only name, calories, date time, minutes, comments and the modified time, and other columns
	 * keep their stored values. Returns the number of rows updated, or 0 when the id is not found.
	 */
	public static int updateActivity(final ExerciseRecord exerciseRecord) {

		final ContentValues values = new ContentValues();

		values.put(KEY_ACTIVITY_NAME, exerciseRecord.getActivityName());
		values.put(KEY_CALORIES_BURNED, exerciseRecord.getCaloriesBurned());
		values.put(KEY_ACTIVITY_DATE_TIME, exerciseRecord.getActivityDateTime());
		values.put(KEY_MINUTES_PERFORMED, exerciseRecord.getMinutesPerformed());
		values.put(KEY_COMMENTS, exerciseRecord.getComments());
		values.put(KEY_LAST_MODIFIED_TIME, System.currentTimeMillis());

		// The where clause matches on getActivityId, so a record whose id is not in the table
		// changes no row.
		final int result = BaseDao.getDatabase().update("ACTIVITY", values, KEY_ACTIVITY_ID + "='" + exerciseRecord.getActivityId() + "'", null);

		return result;

	}

	/**
	 * Empties the ACTIVITY table by passing no where clause.
	 */
	public static long deleteAll() {

		final long returnVal = BaseDao.getDatabase().delete("ACTIVITY", null, null);
		return returnVal;

	}

	/**
	 * Reads every entry in the table, oldest first by date-time, while getByDate sorts newest
	 * first.
	 */
	public static ArrayList<ExerciseRecord> getAll() {

		final ArrayList<ExerciseRecord> activityRecordsList = new ArrayList<ExerciseRecord>();
		final Cursor cursor = BaseDao.getDatabase().query("ACTIVITY", ActivityDao.allColumns, null, null, null, null,
				KEY_ACTIVITY_DATE_TIME);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			final ExerciseRecord activityRecord = ActivityDao.fromCursor(cursor);
			activityRecordsList.add(activityRecord);
			cursor.moveToNext();

		}

		cursor.close();
		return activityRecordsList;

	}

	/**
	 * Gives the same result as getByDate for the given timestamp.
	 */
	public static List<ExerciseRecord> getEntries(final long date) {

		return getByDate(date);

	}
}
