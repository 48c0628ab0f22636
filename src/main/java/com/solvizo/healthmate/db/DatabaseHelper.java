/*
 * Defines the on-device SQLite schema and holds one writable connection shared by the whole
 * process. Callers get that connection through getDatabase, which builds a helper and opens it
 * only when needed. When the database file does not exist yet, SQLiteOpenHelper calls onCreate on
 * that first open; onCreate issues every CREATE TABLE statement and then createIndexes. The static
 * database field is the only shared state. Both static methods lock on the class, so an open and a
 * close never interleave, and after closeDatabase the next getDatabase opens a fresh connection.
 */
package com.solvizo.healthmate.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The connection handed to every caller. It is null until the first getDatabase and again
	 * after closeDatabase closes it without an exception.
	 */
	private static SQLiteDatabase database;

	/**
	 * SQLiteOpenHelper compares version 1 with the version stored in the file, and raising it
	 * makes the next open call onUpgrade. The null argument selects the default cursor factory.
	 */
	public DatabaseHelper(Context context) {
		super(context, "HealthAndFitness.db", null, 1);
	}

	/**
	 * Returns the cached connection, or opens a new one when none exists or the cached one is
	 * closed. Each reopen builds a throwaway helper whose getWritableDatabase creates or upgrades
	 * the file as needed. Because the method is synchronized, two threads cannot open separate
	 * connections at the same moment.
	 */
	public static synchronized  SQLiteDatabase getDatabase(Context context) {
		if(database == null) {
			database = new DatabaseHelper(context).getWritableDatabase();
		}
		// Covers a connection that was closed directly rather than through closeDatabase, which
		// leaves the field non-null but unusable.
		if(!database.isOpen()) {
			database = new DatabaseHelper(context).getWritableDatabase();
		}
		return database;
	}

	/**
	 * Closes the shared connection and clears the field, so getDatabase reopens one later. If
	 * nothing is open, database.close() throws NullPointerException, which the catch only prints,
	 * and the field stays null.
	 */
	public static synchronized void closeDatabase() {
		try {
			database.close();
			database = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, none of the
	 * tables or indexes are kept and the open fails. Every table uses an INTEGER PRIMARY KEY
	 * AUTOINCREMENT id, so SQLite never reuses the id of a deleted row.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create all the tables
		String CREATE_PROFILE_DETAILS_TABLE = "CREATE TABLE PROFILE_DETAILS " + "(" + "PROFILE_ID"  + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "KEY_DISPLAY_NAME" + " TEXT NOT NULL, " +
				"KEY_EMAIL_ID" + " TEXT, " +
				"KEY_PROFILE_PICTURE" + " TEXT, " +
				"KEY_CLOUD_PHOTO" + " TEXT, " +
				"KEY_PASSWORD" + " TEXT, " +
				"KEY_LAST_MODIFIED_TIME" + " INTEGER NOT NULL" + ");";
		// Every insert into PROFILE_DETAILS must supply KEY_DISPLAY_NAME and
		// KEY_LAST_MODIFIED_TIME; the other profile columns accept null.
		db.execSQL(CREATE_PROFILE_DETAILS_TABLE);

		String CREATE_USER_DETAILS_TABLE = "CREATE TABLE USER_DETAILS " + "(" +
				"USER_ID"  + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_NAME"  + " TEXT NOT NULL, " +
				"KEY_GENDER" + " INTEGER NOT NULL, " +
				"KEY_DATE_OF_BIRTH" + " INTEGER NOT NULL, " +
				"KEY_HEIGHT" + " REAL NOT NULL, " +
				"KEY_HEIGHT_UNIT" + " INTEGER NOT NULL, " +
				"KEY_WEIGHT_ID" + " INTEGER NOT NULL, " +
				"KEY_WEIGHT" + " REAL NOT NULL, " +
				"KEY_WEIGHT_UNIT" + " INTEGER NOT NULL, " +
				"KEY_WAIST" + " INTEGER, " +
				"KEY_WAIST_UNIT" + " INTEGER, " +
				"KEY_HIP" + " INTEGER, " +
				"KEY_HIP_UNIT" + " INTEGER, " +
				"KEY_ACTIVITY_LEVEL" + " INTEGER, " +
				"KEY_LAST_MODIFIED_TIME" + " INTEGER NOT NULL" + ");";

		// USER_DETAILS requires every measurement except waist, hip and activity level. Waist and
		// hip have INTEGER affinity, so SQLite stores a value such as 80.5 as REAL rather than
		// truncating it.
		db.execSQL(CREATE_USER_DETAILS_TABLE);

		String CREATE_WEIGHT_TRACKER_TABLE = "CREATE TABLE WEIGHT_TRACKER " + "(" +
				"WEIGHT_TRACKER_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_CLOUD_ID" + " INTEGER, " +
                "KEY_WEIGHT" + " REAL NOT NULL, " +
				"KEY_WEIGHT_UNIT" + " INTEGER NOT NULL, " +
				"KEY_HEIGHT" + " REAL NOT NULL, " +
				"KEY_HEIGHT_UNIT" + " INTEGER NOT NULL, " +
				"KEY_VARIATION_FROM_GOAL" + " REAL, " +
				"KEY_BMI" + " REAL NOT NULL, " +
				"KEY_GOAL_ITEM" + " TEXT, " +
				"KEY_FAT_MASS" + " REAL NOT NULL, " +
				"KEY_TAGS" + " TEXT, " +
				"KEY_WEIGHT_DATE_TIME"  + " INTEGER NOT NULL, " +
				"KEY_COMMENTS" + " TEXT, " +
				"KEY_PHOTO" + " TEXT, " +
				"KEY_CLOUD_PHOTO" + " TEXT, " +
				"KEY_SOURCE" + " INTEGER, " +
				"KEY_SOURCE_NAME" + " TEXT, " +
				"KEY_DEL_FLG" + " INTEGER, " +
				"KEY_LAST_MODIFIED_TIME" + " INTEGER NOT NULL" + ");";

		// WEIGHT_TRACKER requires weight, height, KEY_BMI and KEY_FAT_MASS on every row, so an
		// entry cannot be written until all four figures are supplied.
		db.execSQL(CREATE_WEIGHT_TRACKER_TABLE);

		String CREATE_FOOD_DIARY_TABLE = "CREATE TABLE FOOD_DIARY " + "(" +
				"DIARY_FOOD_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_CLOUD_ID" + " INTEGER, " +
				"KEY_FOOD_NAME" + " TEXT NOT NULL, " +
				"KEY_BRAND_NAME" + " TEXT, " +
				"KEY_FOOD_RANK" + " INTEGER, " +
				"KEY_FOOD_DATE_TIME" + " INTEGER NOT NULL, " +
				"KEY_CALORIES" + " REAL NOT NULL, " +
				"KEY_FAT" + " REAL, " +
				"KEY_CARB" + " REAL, " +
				"KEY_PROTEIN" + " REAL, " +
				"KEY_FOOD_TYPE" + " INTEGER NOT NULL, " +
				"KEY_SERVINGS" + " REAL NOT NULL, " +	
				"KEY_SERVINGS_SIZE" + " TEXT, " +
				"KEY_MICRO_NUTRIENTS" + " TEXT, " +
				"KEY_BARCODE" + " TEXT, " +
				"KEY_PHOTO" + " TEXT, " +
				"KEY_CLOUD_PHOTO" + " TEXT, " +
				"KEY_COMMENTS" + " TEXT, " +
				"KEY_FAVORITE" + " INTEGER, " +
				"KEY_TAGS" + " TEXT, " +
				"KEY_IS_USER_CREATED_FOOD" + " INTEGER NOT NULL, " +
				"KEY_SOURCE" + " INTEGER, " +
				"KEY_SOURCE_NAME" + " TEXT, " +
				"KEY_DEL_FLG" + " INTEGER, " +
				"KEY_LAST_MODIFIED_TIME" + " INTEGER NOT NULL" + ");";

		// FOOD_DIARY requires name, date-time, calories, food type, servings and the user-created
		// marker; macros and serving size may be null.
		db.execSQL(CREATE_FOOD_DIARY_TABLE);

		String CREATE_CREATED_FOOD_TABLE = "CREATE TABLE CREATED_FOOD " + "(" +
				"CREATED_FOOD_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_CLOUD_ID" + " INTEGER, " +
				"KEY_FOOD_NAME" + " TEXT NOT NULL, " +
				"KEY_BRAND_NAME" + " TEXT, " +
				"KEY_CALORIES" + " REAL NOT NULL, " +
				"KEY_FAT" + " REAL, " +
				"KEY_CARB" + " REAL, " +
				"KEY_PROTEIN" + " REAL, " +
				"KEY_SERVINGS" + " REAL NOT NULL, " +
				"KEY_SERVINGS_SIZE" + " TEXT NOT NULL, " +
				"KEY_MICRO_NUTRIENTS" + " TEXT, " +
				"KEY_PHOTO" + " TEXT, " +
				"KEY_CLOUD_PHOTO" + " TEXT, " +
				"KEY_COMMENTS" + " TEXT, " +
				"KEY_FAVORITE" + " INTEGER, " +
				"KEY_TAGS" + " TEXT, " +
				"KEY_LAST_MODIFIED_TIME" + " INTEGER NOT NULL" + ");";

		// Unlike FOOD_DIARY, CREATED_FOOD requires KEY_SERVINGS_SIZE and has no date-time, source
		// or KEY_DEL_FLG column.
		db.execSQL(CREATE_CREATED_FOOD_TABLE); 

		String CREATE_ACTIVITY_TABLE = "CREATE TABLE ACTIVITY " + "(" +
				"ACTIVITY_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_CLOUD_ID" + " INTEGER, " +
				"KEY_ACTIVITY_NAME" + " TEXT NOT NULL, " +
				"KEY_ACTIVITY_TYPE" + " INTEGER NOT NULL, " +
				"KEY_MINUTES_PERFORMED" +  " INTEGER NOT NULL, " +
				"KEY_CALORIES_BURNED" + " INTEGER NOT NULL, " +
				"KEY_ACTIVITY_DATE_TIME" + " INTEGER NOT NULL, " +
				"KEY_HEART_RATE" + " INTEGER, " +
				"KEY_CAL_BURNED_PER_100_MIN" + " REAL, " +
				"KEY_IS_USER_CREATED_ACTIVITY" + " INTEGER NOT NULL, " +
				"KEY_ADDNL_FIELDS" + " TEXT, " +
				"KEY_INTENSITY" + " INTEGER, " +
				"KEY_COMMENTS" + " TEXT, " +
				"KEY_PHOTO" + " TEXT, " +
				"KEY_CLOUD_PHOTO" + " TEXT, " +
				"KEY_SOURCE" + " INTEGER, " +
				"KEY_SOURCE_NAME" + " TEXT, " +
				"KEY_DEL_FLG" + " INTEGER, " +
				"KEY_LAST_MODIFIED_TIME" + " INTEGER NOT NULL" + ");";

		// ACTIVITY stores minutes and calories burned as required integers, while
		// KEY_CAL_BURNED_PER_100_MIN is a nullable REAL.
		db.execSQL(CREATE_ACTIVITY_TABLE);

        String CREATE_SLEEP_TABLE = "CREATE TABLE SLEEP " + "(" +
                "SLEEP_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "KEY_CLOUD_ID" + " INTEGER, " +
                "KEY_START_TIME" + " INTEGER NOT NULL, " +
                "KEY_END_TIME" + " INTEGER NOT NULL, " +
                "KEY_TIME_SLEPT" + " INTEGER NOT NULL, " +
                "KEY_GOAL_SLEEP_TIME" + " INTEGER NOT NULL, " +
                "KEY_SLEEP_DEBT" + " INTEGER NOT NULL, " +
                "KEY_SLEEP_PATTERN" + " TEXT, " +
                "KEY_MOOD" + " INTEGER, " +
                "KEY_TAGS" + " TEXT, " +
                "KEY_COMMENTS" + " TEXT, " +
                "KEY_SOURCE" + " INTEGER, " +
                "KEY_SOURCE_NAME" + " TEXT, " +
                "KEY_DEL_FLG" + " INTEGER, " +
                "KEY_LAST_MODIFIED_TIME" + " INTEGER NOT NULL" + ");";

        // SLEEP keeps start, end, time slept, goal and debt as separate NOT NULL integers. No
        // constraint ties them together, so writers must keep them consistent. This table gets no
        // index.
        db.execSQL(CREATE_SLEEP_TABLE);

		String CREATE_WATER_INTAKE_TABLE = "CREATE TABLE WATER_INTAKE " + "(" +
				"WATER_INTAKE_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_CLOUD_ID" + " INTEGER, " +
				"KEY_WATER_DATE_TIME" + " INTEGER NOT NULL, " +
				"KEY_WATER_INTAKE" + " REAL NOT NULL, " +
				"KEY_WATER_UNIT" + " INTEGER NOT NULL, " +
				"KEY_IDEAL_WATER_INTAKE" + " REAL NOT NULL, " +
				"KEY_DEHYDRATION_FACTOR" + " REAL, " +
				"KEY_WATER_INTAKE_ITEMS" + " TEXT, " +
				"KEY_LAST_MODIFIED_TIME" + " INTEGER NOT NULL" + ");";

        // WATER_INTAKE requires the amount, its unit and the ideal intake on every row.
        db.execSQL(CREATE_WATER_INTAKE_TABLE);

		String CREATE_WATER_CONTAINER_TABLE = "CREATE TABLE WATER_CONTAINER " + "(" +
				"CONTAINER_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_TITLE" + " TEXT, " +
				"KEY_VALUE" + " REAL NOT NULL, " +
				"KEY_UNIT" + " INTEGER NOT NULL, " +
				"KEY_SHAPE" + " TEXT" + ");";

		// WATER_CONTAINER has no cloud id or last-modified column.
		db.execSQL(CREATE_WATER_CONTAINER_TABLE);

		String CREATE_REMINDER_TABLE = "CREATE TABLE REMINDER " + "(" +
				"REMINDER_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_REMINDER_TYPE" + " INTEGER NOT NULL, " +
				"KEY_REMINDER_TYPE_ID" + " INTEGER NOT NULL, " +
				"KEY_REMINDER_TYPE_ITEM_ID" + " INTEGER, " +
				"KEY_HOUR" + " INTEGER NOT NULL, " +
				"KEY_MINUTE" + " INTEGER NOT NULL, " +
				"KEY_REPEATING_DAYS" + " TEXT NOT NULL, " +
				"KEY_END_DATE" + " INTEGER, " +
				"KEY_REMINDER_ACTION" + " INTEGER NOT NULL" + ");";

		// REMINDER requires type, type id, hour, minute, action and a non-null KEY_REPEATING_DAYS
		// text; KEY_END_DATE and the item id may be null.
		db.execSQL(CREATE_REMINDER_TABLE);

		String CREATE_MEAL_TABLE = "CREATE TABLE MEALS " + "(" +
				"MEAL_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_CLOUD_ID" + " INTEGER, " +
				"KEY_MEAL_NAME" + " TEXT NOT NULL, " +
				"KEY_FOOD_LIST" + " TEXT, " +
				"KEY_TAGS" + " TEXT, " +
				"KEY_PHOTO" + " TEXT, " +
				"KEY_CLOUD_PHOTO" + " TEXT, " +
				"KEY_CALORIES" + " REAL NOT NULL" + ");";
		// MEALS keeps its food list as a single TEXT value and requires only the name and
		// calories.
		db.execSQL(CREATE_MEAL_TABLE);

		String CREATE_GOALS_TABLE = "CREATE TABLE GOALS " + "(" +
				"GOAL_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_CLOUD_ID" + " INTEGER, " +
				"KEY_GOAL_TYPE" +  " INTEGER NOT NULL, " +
				"KEY_GOAL_ACHIEVED" + " INTEGER NOT NULL, " +
				"KEY_GOAL_ITEM" + " TEXT NOT NULL, " +
				"KEY_GOAL_DATE_TIME" + " INTEGER NOT NULL" + ");";
		// GOALS requires KEY_GOAL_ITEM, whereas the column of the same name in WEIGHT_TRACKER
		// accepts null.
		db.execSQL(CREATE_GOALS_TABLE);

        String CREATE_HEART_RATE_TABLE = "CREATE TABLE HEART_RATE " + "(" +
                "HEART_RATE_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "KEY_CLOUD_ID" + " INTEGER, " +
                "KEY_HEART_RATE" + " INTEGER NOT NULL, " +
                "KEY_MEASURING_TYPE" + " INTEGER NOT NULL, " +
                "KEY_ACTIVITY_NAME" + " TEXT, " +
                "KEY_PULSE_DATE_TIME"  + " INTEGER NOT NULL, " +
                "KEY_TAGS" + " TEXT, " +
                "KEY_PULSE_GRAPH" + " TEXT, " +
                "KEY_COMMENTS" + " TEXT, " +
                "KEY_SOURCE" + " INTEGER, " +
                "KEY_SOURCE_NAME" + " TEXT, " +
                "KEY_DEL_FLG" + " INTEGER, " +
                "KEY_LAST_MODIFIED_TIME" + " INTEGER NOT NULL" + ");";

        // HEART_RATE requires the reading, the measuring type and KEY_PULSE_DATE_TIME.
        db.execSQL(CREATE_HEART_RATE_TABLE);

		String CREATE_NOTES_TABLE = "CREATE TABLE NOTES " + "(" +
				"NOTE_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"KEY_CLOUD_ID" + " INTEGER, " +
				"KEY_TITLE" + " TEXT NOT NULL, " +
				"KEY_CATEGORY" +  " INTEGER, " +
				"KEY_PHOTO" + " TEXT, " +
				"KEY_CLOUD_PHOTO" + " TEXT, " +
				"KEY_DATE_TIME" + " INTEGER NOT NULL" + ");";

		// NOTES has no last-modified column, and its KEY_DATE_TIME is NOT NULL but not indexed.
		db.execSQL(CREATE_NOTES_TABLE);

        String CREATE_CUSTOM_TAGS_TABLE = "CREATE TABLE CUSTOM_TAGS " + "(" +
                "TAG_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "KEY_TITLE" + " TEXT NOT NULL, " +
                "KEY_ICON" + " TEXT" + ");";

        db.execSQL(CREATE_CUSTOM_TAGS_TABLE);

		// Indexes come last because CREATE INDEX fails on a table that does not exist yet.
		createIndexes(db);
	}
		
	/**
	 * Adds one index on the date-time column of each of FOOD_DIARY, WEIGHT_TRACKER, ACTIVITY,
	 * WATER_INTAKE and HEART_RATE. Each index takes its column's name. Index and table names share
	 * one SQLite schema namespace, so these names must stay distinct from every table and from
	 * each other.
	 */
	private void createIndexes(SQLiteDatabase db) {
		String CREATE_FOOD_DATE_TIME_INDEX = "CREATE INDEX " +
				"KEY_FOOD_DATE_TIME" + " ON FOOD_DIARY (" + "KEY_FOOD_DATE_TIME" + ");";
		db.execSQL(CREATE_FOOD_DATE_TIME_INDEX);
		
		String CREATE_WEIGHT_DATE_TIME_INDEX = "CREATE INDEX " +
				"KEY_WEIGHT_DATE_TIME" + " ON WEIGHT_TRACKER (" + "KEY_WEIGHT_DATE_TIME" + ");";
		db.execSQL(CREATE_WEIGHT_DATE_TIME_INDEX);

		String CREATE_ACTIVITY_DATE_TIME_INDEX = "CREATE INDEX " +
				"KEY_ACTIVITY_DATE_TIME" + " ON ACTIVITY (" + "KEY_ACTIVITY_DATE_TIME" + ");";
		db.execSQL(CREATE_ACTIVITY_DATE_TIME_INDEX);

		String CREATE_WATER_INTAKE_DATE_TIME_INDEX = "CREATE INDEX " +
				"KEY_WATER_DATE_TIME" + " ON WATER_INTAKE (" + "KEY_WATER_DATE_TIME" + ");";
		db.execSQL(CREATE_WATER_INTAKE_DATE_TIME_INDEX);

        String CREATE_PULSE_DATE_TIME_INDEX = "CREATE INDEX " +
                "KEY_PULSE_DATE_TIME" + " ON HEART_RATE (" + "KEY_PULSE_DATE_TIME" + ");";
        db.execSQL(CREATE_PULSE_DATE_TIME_INDEX);
	}

	/**
	 * Delegates to onCreate and ignores oldVersion and newVersion, so an upgrade issues the same
	 * CREATE TABLE and CREATE INDEX statements as a fresh install.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
