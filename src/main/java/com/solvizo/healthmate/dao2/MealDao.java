package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvizo.healthmate.dao.BaseDao;
import com.solvizo.healthmate.model2.ItemRecord;

import java.util.ArrayList;

/**
 * Static access to the MEALS table through the shared database from BaseDao. A meal is an
 * ItemRecord: title is the meal name, category its foods as JSON, summary its tags as JSON and
 * score its calories.
 */
public class MealDao extends BaseDao {

	public static final String KEY_ID = "MEAL_ID";
	public static final String KEY_MEAL_NAME = "KEY_MEAL_NAME";
	public static final String KEY_FOOD_LIST = "KEY_FOOD_LIST";
	public static final String KEY_TAGS = "KEY_TAGS";
	public static final String KEY_CALORIES = "KEY_CALORIES";

	private static final String[] allColumns = new String[] { KEY_ID, KEY_MEAL_NAME, KEY_FOOD_LIST, KEY_TAGS, KEY_CALORIES };

	public static int deleteById(final int id) {
		return BaseDao.getDatabase().delete("MEALS", KEY_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public static long deleteAllMeals() {
		return BaseDao.getDatabase().delete("MEALS", null, null);
	}

	/**
	 * All rows in one transaction: 1 when the list was committed, 0 when anything threw and the
	 * whole batch was rolled back.
	 */
	public static int insertMeals(final ArrayList<ItemRecord> list) {
		int result = 0;
		BaseDao.getDatabase().beginTransaction();
		try {
			for (final ItemRecord meal : list) {
				insertMeal(meal);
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
	public static long insertMeal(final ItemRecord meal) {
		final ContentValues values = toValues(meal);
		values.put("KEY_CLOUD_ID", System.currentTimeMillis());
		return BaseDao.getDatabase().insert("MEALS", null, values);
	}

	public static int updateMeal(final ItemRecord meal) {
		return BaseDao.getDatabase().update("MEALS", toValues(meal), KEY_ID + " = ?",
				new String[] { String.valueOf(meal.getRecordId()) });
	}

	private static ContentValues toValues(final ItemRecord meal) {
		final ContentValues values = new ContentValues();
		values.put(KEY_MEAL_NAME, meal.getTitle());
		values.put(KEY_FOOD_LIST, meal.getCategory());
		values.put(KEY_TAGS, meal.getSummary());
		values.put(KEY_CALORIES, meal.getScore());
		return values;
	}

	/**
	 * True when a meal of exactly this name is stored. The name is bound as a parameter.
	 */
	public static boolean hasMeal(final String name) {
		final Cursor cursor = BaseDao.getDatabase().query("MEALS", allColumns, KEY_MEAL_NAME + " = ?",
				new String[] { name }, null, null, null);
		final boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	/**
	 * Every meal, by name.
	 */
	public static ArrayList<ItemRecord> getAll() {
		final ArrayList<ItemRecord> list = new ArrayList<ItemRecord>();
		final Cursor cursor = BaseDao.getDatabase().query("MEALS", allColumns, null, null, null, null, KEY_MEAL_NAME);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			final ItemRecord meal = new ItemRecord();
			meal.setRecordId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			meal.setTitle(cursor.getString(cursor.getColumnIndex(KEY_MEAL_NAME)));
			meal.setCategory(cursor.getString(cursor.getColumnIndex(KEY_FOOD_LIST)));
			meal.setSummary(cursor.getString(cursor.getColumnIndex(KEY_TAGS)));
			meal.setScore(cursor.getFloat(cursor.getColumnIndex(KEY_CALORIES)));
			list.add(meal);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	public static ArrayList<ItemRecord> getAllMeals() {
		return getAll();
	}
}
