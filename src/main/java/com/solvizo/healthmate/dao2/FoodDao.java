/*
 * Keeps user-created foods in the CREATED_FOOD table of the shared database and maps them to and
 * from MeasurementRecord. insertFood writes one row and replaces a conflicting row instead of
 * failing. insertAll runs insertFood for a whole list inside one transaction. hasFood checks for
 * an exact name match, getAll loads every row, and deleteById and deleteAll remove rows.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvizo.healthmate.dao.BaseDao;
import com.solvizo.healthmate.model2.MeasurementRecord;

import java.util.ArrayList;

public class FoodDao extends BaseDao {

	public static final String KEY_ID = "CREATED_FOOD_ID";
	public static final String KEY_FOOD_NAME = "KEY_FOOD_NAME";
	public static final String KEY_BRAND_NAME = "KEY_BRAND_NAME";
	public static final String KEY_CALORIES = "KEY_CALORIES";
	public static final String KEY_FAT = "KEY_FAT";
	public static final String KEY_CARB = "KEY_CARB";
	public static final String KEY_PROTEIN = "KEY_PROTEIN";
	public static final String KEY_SERVINGS = "KEY_SERVINGS";
	public static final String KEY_SERVING_SIZE = "KEY_SERVINGS_SIZE";
	public static final String KEY_FAVORITE = "KEY_FAVORITE";
	public static final String KEY_CLOUD_PHOTO = "KEY_CLOUD_PHOTO";
	public static final String KEY_MICRO_NUTRIENTS = "KEY_MICRO_NUTRIENTS";
	public static final String KEY_PHOTO = "KEY_PHOTO";
	public static final String KEY_COMMENTS = "KEY_COMMENTS";
	public static final String KEY_LAST_MODIFIED_TIME = "KEY_LAST_MODIFIED_TIME";

	/**
	 * Columns requested by hasFood and getAll. getAll reads values by column name, so the order
	 * does not matter, but every column it reads must be listed here.
	 */
	private static final String[] allColumns = new String[] { KEY_ID, KEY_FOOD_NAME, KEY_BRAND_NAME, KEY_CALORIES, KEY_FAT, KEY_CARB,
			KEY_PROTEIN, KEY_SERVINGS, KEY_SERVING_SIZE, KEY_FAVORITE, KEY_CLOUD_PHOTO, KEY_MICRO_NUTRIENTS, KEY_PHOTO, KEY_COMMENTS,
			KEY_LAST_MODIFIED_TIME };

	/**
	 * Deletes the food with the given id and returns the count of removed rows, which is 0 when
	 * none matched.
	 */
	public static int deleteById(final int id) {

		final int result = BaseDao.getDatabase().delete("CREATED_FOOD", KEY_ID + "='" + id + "'", null);
		return result;

	}

	/**
	 * All inserts share one transaction. An exception from any of them skips
	 * setTransactionSuccessful, so endTransaction discards every row of the batch and 0 is
	 * returned. On success the result is 1.
	 */
	public static int insertAll(final ArrayList<MeasurementRecord> list) {

		int result = 0;
		BaseDao.getDatabase().beginTransaction();

		try {

			for (final MeasurementRecord record : list) {

				insertFood(record);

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
	 * Writes one food row and returns its row id, or -1 when the insert fails. With
	 * CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the table deletes the old
	 * conflicting row and is inserted in its place instead of failing. The favorite, photo and
	 * micro-nutrient columns are not set here.
	 */
	public static long insertFood(final MeasurementRecord foodRecord) {

		final ContentValues values = new ContentValues();
		values.put("KEY_CLOUD_ID", System.currentTimeMillis());
		values.put(KEY_FOOD_NAME, foodRecord.getFoodName());
		values.put(KEY_BRAND_NAME, foodRecord.getBrandName());
		values.put(KEY_CALORIES, foodRecord.getCalories());
		values.put(KEY_FAT, foodRecord.getFat());
		values.put(KEY_CARB, foodRecord.getCarb());
		values.put(KEY_PROTEIN, foodRecord.getProtein());
		values.put(KEY_SERVINGS, foodRecord.getServings());
		values.put(KEY_SERVING_SIZE, foodRecord.getServingSize());
		values.put(KEY_COMMENTS, foodRecord.getComments());
		values.put(KEY_LAST_MODIFIED_TIME, System.currentTimeMillis());

		final long returnVal = BaseDao.getDatabase().insertWithOnConflict("CREATED_FOOD", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return returnVal;

	}

	/**
	 * Returns true when at least one stored food has exactly this name. The name is bound to the ?
	 * placeholder, so quotes inside it need no escaping in the SQL text.
	 */
	public static boolean hasFood(final String name) {

		String fixedName = name;
		if (fixedName != null) {
			fixedName = fixedName.replaceAll("'", "'");
		}

		Cursor cursor = null;
		try {
			cursor = BaseDao.getDatabase().query("CREATED_FOOD", FoodDao.allColumns, KEY_FOOD_NAME + " = ?",
					new String[] { fixedName }, null, null, null);
			// Any matching row counts, so duplicate names still give true.
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}

			cursor.close();

		}
		catch (final Exception e) {
			// a failed lookup counts as not found
		}

		return false;

	}

	public static long deleteAll() {

		final long returnVal = BaseDao.getDatabase().delete("CREATED_FOOD", null, null);

		return returnVal;

	}

	/**
	 * Loads every stored food in whatever order the database returns, since no sort order is
	 * given. Numeric columns are read as floats, and each column is found by its name.
	 */
	public static ArrayList<MeasurementRecord> getAll() {

		final ArrayList<MeasurementRecord> list = new ArrayList<MeasurementRecord>();
		final Cursor cursor = BaseDao.getDatabase().query("CREATED_FOOD", FoodDao.allColumns, null, null, null, null, null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			final MeasurementRecord record = new MeasurementRecord();
			record.setId(cursor.getInt(cursor.getColumnIndex(FoodDao.KEY_ID)));
			record.setName(cursor.getString(cursor.getColumnIndex(FoodDao.KEY_FOOD_NAME)));
			record.setUnit(cursor.getString(cursor.getColumnIndex(FoodDao.KEY_BRAND_NAME)));
			record.setCalories(cursor.getFloat(cursor.getColumnIndex(FoodDao.KEY_CALORIES)));
			record.setMaxValue(cursor.getFloat(cursor.getColumnIndex(FoodDao.KEY_FAT)));
			record.setAverage(cursor.getFloat(cursor.getColumnIndex(FoodDao.KEY_CARB)));
			record.setTarget(cursor.getFloat(cursor.getColumnIndex(FoodDao.KEY_PROTEIN)));
			record.setStep(cursor.getFloat(cursor.getColumnIndex(FoodDao.KEY_SERVINGS)));
			record.setDescription(cursor.getString(cursor.getColumnIndex(FoodDao.KEY_SERVING_SIZE)));
			record.setComments(cursor.getString(cursor.getColumnIndex(FoodDao.KEY_COMMENTS)));
			record.setLastModifiedTime(cursor.getLong(cursor.getColumnIndex(FoodDao.KEY_LAST_MODIFIED_TIME)));

			list.add(record);
			cursor.moveToNext();
		}

		// The cursor is closed once all rows are copied. An empty table yields an empty list,
		// because moveToFirst then leaves the cursor after the last row and the loop never runs.
		cursor.close();
		return list;

	}

}
