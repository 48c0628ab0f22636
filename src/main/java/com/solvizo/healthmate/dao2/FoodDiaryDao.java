package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvizo.healthmate.dao.BaseDao;
import com.solvizo.healthmate.model2.DetailedRecord;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Static access to the FOOD_DIARY table through the shared database from BaseDao. A diary food is
 * a DetailedRecord used as the food screens fill it: title is the food name, subtitle the brand,
 * createdAt the date time, repeats the food (meal) type, duration the calories, calories the fat,
 * speed the carbs, pace the protein, weight the servings, notes the serving size, device the micro
 * nutrients JSON, uri the comments, location the photo, comment the cloud photo, code the barcode,
 * tagline the tags and completed whether the food is user created.
 */
public class FoodDiaryDao extends BaseDao {

	public static final String KEY_ID = "DIARY_FOOD_ID";
	public static final String KEY_FOOD_NAME = "KEY_FOOD_NAME";
	public static final String KEY_BRAND_NAME = "KEY_BRAND_NAME";
	public static final String KEY_FOOD_DATE_TIME = "KEY_FOOD_DATE_TIME";
	public static final String KEY_CALORIES = "KEY_CALORIES";
	public static final String KEY_FAT = "KEY_FAT";
	public static final String KEY_CARB = "KEY_CARB";
	public static final String KEY_PROTEIN = "KEY_PROTEIN";
	public static final String KEY_FOOD_TYPE = "KEY_FOOD_TYPE";
	public static final String KEY_SERVINGS = "KEY_SERVINGS";
	public static final String KEY_SERVING_SIZE = "KEY_SERVINGS_SIZE";
	public static final String KEY_MICRO_NUTRIENTS = "KEY_MICRO_NUTRIENTS";
	public static final String KEY_BARCODE = "KEY_BARCODE";
	public static final String KEY_PHOTO = "KEY_PHOTO";
	public static final String KEY_CLOUD_PHOTO = "KEY_CLOUD_PHOTO";
	public static final String KEY_COMMENTS = "KEY_COMMENTS";
	public static final String KEY_TAGS = "KEY_TAGS";
	public static final String KEY_IS_USER_CREATED_FOOD = "KEY_IS_USER_CREATED_FOOD";
	public static final String KEY_LAST_MODIFIED_TIME = "KEY_LAST_MODIFIED_TIME";

	private static final String[] allColumns = new String[] { KEY_ID, KEY_FOOD_NAME, KEY_BRAND_NAME, KEY_FOOD_DATE_TIME,
			KEY_CALORIES, KEY_FAT, KEY_CARB, KEY_PROTEIN, KEY_FOOD_TYPE, KEY_SERVINGS, KEY_SERVING_SIZE,
			KEY_MICRO_NUTRIENTS, KEY_BARCODE, KEY_PHOTO, KEY_CLOUD_PHOTO, KEY_COMMENTS, KEY_TAGS,
			KEY_IS_USER_CREATED_FOOD, KEY_LAST_MODIFIED_TIME };

	public static int deleteById(final int id) {
		return BaseDao.getDatabase().delete("FOOD_DIARY", KEY_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public static long deleteAllFoods() {
		return BaseDao.getDatabase().delete("FOOD_DIARY", null, null);
	}

	/**
	 * All rows in one transaction: 1 when the list was committed, 0 when anything threw and the
	 * whole batch was rolled back.
	 */
	public static int insertFoods(final ArrayList<DetailedRecord> list) {
		int result = 0;
		BaseDao.getDatabase().beginTransaction();
		try {
			for (final DetailedRecord record : list) {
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
	 * KEY_CLOUD_ID and KEY_LAST_MODIFIED_TIME take the current time. Returns the new row id or -1.
	 */
	public static long insertFood(final DetailedRecord food) {
		final ContentValues values = toValues(food);
		values.put("KEY_CLOUD_ID", System.currentTimeMillis());
		return BaseDao.getDatabase().insert("FOOD_DIARY", null, values);
	}

	public static long insert(final DetailedRecord food) {
		return insertFood(food);
	}

	/**
	 * Rewrites every mapped column of the row with the record's index. Returns the rows updated.
	 */
	public static int updateFood(final DetailedRecord food) {
		return BaseDao.getDatabase().update("FOOD_DIARY", toValues(food), KEY_ID + " = ?",
				new String[] { String.valueOf(food.getIndex()) });
	}

	public static int update(final DetailedRecord food) {
		return updateFood(food);
	}

	private static ContentValues toValues(final DetailedRecord food) {
		final ContentValues values = new ContentValues();
		values.put(KEY_FOOD_NAME, food.getTitle());
		values.put(KEY_BRAND_NAME, food.getSubtitle());
		values.put(KEY_FOOD_DATE_TIME, food.getCreatedAt());
		values.put(KEY_CALORIES, food.getDuration());
		values.put(KEY_FAT, food.getCalories());
		values.put(KEY_CARB, food.getSpeed());
		values.put(KEY_PROTEIN, food.getPace());
		values.put(KEY_FOOD_TYPE, food.getRepeats());
		values.put(KEY_SERVINGS, food.getWeight());
		values.put(KEY_SERVING_SIZE, food.getNotes());
		values.put(KEY_MICRO_NUTRIENTS, food.getDevice());
		values.put(KEY_BARCODE, food.getCode());
		values.put(KEY_PHOTO, food.getLocation());
		values.put(KEY_CLOUD_PHOTO, food.getComment());
		values.put(KEY_COMMENTS, food.getUri());
		values.put(KEY_TAGS, food.getTags());
		values.put(KEY_IS_USER_CREATED_FOOD, food.isCompleted() ? 1 : 0);
		values.put(KEY_LAST_MODIFIED_TIME, System.currentTimeMillis());
		return values;
	}

	/**
	 * Reads the row under the cursor, which must hold every column of allColumns.
	 */
	private static DetailedRecord fromCursor(final Cursor cursor) {
		final DetailedRecord food = new DetailedRecord();
		food.setIndex(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
		food.setTitle(cursor.getString(cursor.getColumnIndex(KEY_FOOD_NAME)));
		food.setSubtitle(cursor.getString(cursor.getColumnIndex(KEY_BRAND_NAME)));
		food.setCreatedAt(cursor.getLong(cursor.getColumnIndex(KEY_FOOD_DATE_TIME)));
		food.setDuration(cursor.getFloat(cursor.getColumnIndex(KEY_CALORIES)));
		food.setCalories(cursor.getFloat(cursor.getColumnIndex(KEY_FAT)));
		food.setSpeed(cursor.getFloat(cursor.getColumnIndex(KEY_CARB)));
		food.setPace(cursor.getFloat(cursor.getColumnIndex(KEY_PROTEIN)));
		food.setRepeats(cursor.getInt(cursor.getColumnIndex(KEY_FOOD_TYPE)));
		food.setWeight(cursor.getFloat(cursor.getColumnIndex(KEY_SERVINGS)));
		food.setNotes(cursor.getString(cursor.getColumnIndex(KEY_SERVING_SIZE)));
		food.setDevice(cursor.getString(cursor.getColumnIndex(KEY_MICRO_NUTRIENTS)));
		food.setCode(cursor.getString(cursor.getColumnIndex(KEY_BARCODE)));
		food.setLocation(cursor.getString(cursor.getColumnIndex(KEY_PHOTO)));
		food.setComment(cursor.getString(cursor.getColumnIndex(KEY_CLOUD_PHOTO)));
		food.setUri(cursor.getString(cursor.getColumnIndex(KEY_COMMENTS)));
		food.setTags(cursor.getString(cursor.getColumnIndex(KEY_TAGS)));
		food.setCompleted(cursor.getInt(cursor.getColumnIndex(KEY_IS_USER_CREATED_FOOD)) == 1);
		food.setTimestamp(cursor.getLong(cursor.getColumnIndex(KEY_LAST_MODIFIED_TIME)));
		return food;
	}

	private static ArrayList<DetailedRecord> readAll(final Cursor cursor) {
		final ArrayList<DetailedRecord> list = new ArrayList<DetailedRecord>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(fromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	private static DetailedRecord readFirst(final Cursor cursor) {
		DetailedRecord food = null;
		if (cursor.moveToFirst()) {
			food = fromCursor(cursor);
		}
		cursor.close();
		return food;
	}

	/**
	 * Start and end (inclusive) of the calendar day holding date, in the default time zone.
	 */
	private static String[] dayBounds(final long date) {
		final Calendar start = Calendar.getInstance();
		start.setTimeInMillis(date);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		final Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		return new String[] { String.valueOf(start.getTimeInMillis()), String.valueOf(end.getTimeInMillis() - 1) };
	}

	/**
	 * The foods of the calendar day holding date, in the order they were eaten.
	 */
	public static ArrayList<DetailedRecord> getByDate(final long date) {
		return readAll(BaseDao.getDatabase().query("FOOD_DIARY", allColumns,
				KEY_FOOD_DATE_TIME + " >= ? AND " + KEY_FOOD_DATE_TIME + " <= ?", dayBounds(date), null, null,
				KEY_FOOD_DATE_TIME));
	}

	public static ArrayList<DetailedRecord> getEntries(final long date) {
		return getByDate(date);
	}

	/**
	 * Every diary food, oldest first.
	 */
	public static ArrayList<DetailedRecord> getAllEntries() {
		return readAll(BaseDao.getDatabase().query("FOOD_DIARY", allColumns, null, null, null, null, KEY_FOOD_DATE_TIME));
	}

	public static ArrayList<DetailedRecord> getAllFoods() {
		return getAllEntries();
	}

	/**
	 * One row per food name, the most often logged first and then the most recent, each row the
	 * latest logging of that food.
	 */
	public static ArrayList<DetailedRecord> getRecentCommonFoods() {
		return readAll(BaseDao.getDatabase().rawQuery("SELECT *, MAX(" + KEY_FOOD_DATE_TIME + ") FROM FOOD_DIARY GROUP BY "
				+ KEY_FOOD_NAME + " ORDER BY COUNT(*) DESC, MAX(" + KEY_FOOD_DATE_TIME + ") DESC LIMIT ?",
				new String[] { "20" }));
	}

	/**
	 * The food of the same name and type logged on the same calendar day, or null; the screens
	 * add the new servings to it instead of logging a second row.
	 */
	public static DetailedRecord findByNameDateType(final String name, final long date, final int type) {
		final String[] day = dayBounds(date);
		return readFirst(BaseDao.getDatabase().query("FOOD_DIARY", allColumns,
				KEY_FOOD_NAME + " = ? AND " + KEY_FOOD_TYPE + " = ? AND " + KEY_FOOD_DATE_TIME + " >= ? AND "
						+ KEY_FOOD_DATE_TIME + " <= ?",
				new String[] { name, String.valueOf(type), day[0], day[1] }, null, null, KEY_FOOD_DATE_TIME + " DESC"));
	}

	public static DetailedRecord find(final String name, final int type, final long date) {
		return findByNameDateType(name, date, type);
	}

	/**
	 * The food logged with the same name, date time and serving size, and the same source (food
	 * id) when one is given, or null.
	 */
	public static DetailedRecord findMatching(final String name, final long dateTime, final String servingSize,
			final String servingUnit, final String sourceId) {
		String where = KEY_FOOD_NAME + " = ? AND " + KEY_FOOD_DATE_TIME + " = ?";
		final ArrayList<String> args = new ArrayList<String>();
		args.add(name);
		args.add(String.valueOf(dateTime));
		final String size = servingSize != null ? servingSize : servingUnit;
		if (size != null) {
			where += " AND " + KEY_SERVING_SIZE + " = ?";
			args.add(size);
		} else {
			where += " AND " + KEY_SERVING_SIZE + " IS NULL";
		}
		if (sourceId != null) {
			where += " AND " + KEY_BARCODE + " = ?";
			args.add(sourceId);
		}
		return readFirst(BaseDao.getDatabase().query("FOOD_DIARY", allColumns, where, args.toArray(new String[0]),
				null, null, null));
	}
}
