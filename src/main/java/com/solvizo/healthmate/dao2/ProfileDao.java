/*
 * Reads and writes the profile in the PROFILE_DETAILS table, mapping MealEntry's title, category,
 * tag and note onto display name, email, picture and cloud photo. It takes its database from
 * DatabaseHelper with the App instance on every call, not from BaseDao. The insert and the three
 * update methods each write a different subset of columns and stamp KEY_LAST_MODIFIED_TIME.
 * getProfile reads the rows back into one MealEntry.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.base.App;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.MealEntry;

public class ProfileDao 
{
	/**
	 * KEY_PASSWORD and KEY_CLOUD_PHOTO are fetched, but getProfile copies neither into the entry.
	 */
	private static final String[] columns = 
	{
		"PROFILE_ID",
		"KEY_DISPLAY_NAME",
		"KEY_CLOUD_PHOTO",
		"KEY_EMAIL_ID",
		"KEY_PROFILE_PICTURE",	
		"KEY_PASSWORD",	
		"KEY_LAST_MODIFIED_TIME"			
	};
	
	public static long deleteAll() 
	{
		return database().delete("PROFILE_DETAILS", null, null);
	}
	
	/**
	 * Leaves KEY_CLOUD_PHOTO unset; only update writes it. Returns the new row id, or -1 on
	 * failure.
	 */
	public static long insert4(MealEntry profile) 
	{
		ContentValues values = new ContentValues();
				
		values.put("KEY_DISPLAY_NAME", profile.getTitle());
		values.put("KEY_EMAIL_ID", profile.getCategory());
		values.put("KEY_PROFILE_PICTURE", profile.getTag());
		values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
		
		return database().insert("PROFILE_DETAILS", null, values);	
	}
	
	private static SQLiteDatabase database() 
	{
		Context context = App.getInstance();
		SQLiteDatabase database = DatabaseHelper.getDatabase(context);
		
		return database;
	}
	
	public static int updatePicture(MealEntry profile)
	{
		ContentValues values = new ContentValues();
		
		values.put("KEY_PROFILE_PICTURE", profile.getTag());
		values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
		
		return database().update("PROFILE_DETAILS", values, "PROFILE_ID= '" + profile.getId() + "'", null);
	}	

	/**
	 * Changes name and email only, so the picture stays as stored. Returns the number of rows
	 * matched by PROFILE_ID.
	 */
	public static int updateDetails(MealEntry profile)
	{
		ContentValues values = new ContentValues();
		
		values.put("KEY_DISPLAY_NAME", profile.getTitle());
		values.put("KEY_EMAIL_ID", profile.getCategory());
		values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
		
		return database().update("PROFILE_DETAILS", values, "PROFILE_ID= '" + profile.getId() + "'", null);
	}
	
	// Returns the last stored profile row, or null if there is none or reading fails.
	public static MealEntry getProfile()
	{
		MealEntry profile = null;
		Cursor cursor = database().query("PROFILE_DETAILS", columns, null, null, null, null, null);
		
		try
		{
			cursor.moveToFirst();
			
			// Each row replaces the previous entry and no order is requested, so with several rows
			// the one the database returns last wins.
			while (cursor.isAfterLast() == false)
			{
				profile = new MealEntry();
				
				
				profile.setId(cursor.getInt(cursor.getColumnIndex("PROFILE_ID")));		
				profile.setTitle(cursor.getString(cursor.getColumnIndex("KEY_DISPLAY_NAME")));	    			
				profile.setCategory(cursor.getString(cursor.getColumnIndex("KEY_EMAIL_ID")));	
				profile.setTag(cursor.getString(cursor.getColumnIndex("KEY_PROFILE_PICTURE")));
				profile.setTimestamp(cursor.getLong(cursor.getColumnIndex("KEY_LAST_MODIFIED_TIME")));	
												
				cursor.moveToNext();
			}

			cursor.close();			
		}
		catch(Exception e)
		{
			// On any read error the message goes to the Crashlytics log and null is returned.
			com.crashlytics.android.Crashlytics.log(e.getMessage());
			profile = null;
		}
			
		return profile;
	}

	public static MealEntry get()
	{
		return getProfile();
	}

	public static long insert(MealEntry profile)
	{
		return insert4(profile);
	}

	/**
	 * Writes name, email, picture and the cloud copy of the picture together. Returns the number
	 * of rows updated.
	 */
	public static int update(MealEntry profile)
	{
		ContentValues values = new ContentValues();

		values.put("KEY_DISPLAY_NAME", profile.getTitle());
		values.put("KEY_EMAIL_ID", profile.getCategory());
		values.put("KEY_PROFILE_PICTURE", profile.getTag());
		values.put("KEY_CLOUD_PHOTO", profile.getNote());
		values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());

		// The id is passed as a bound argument instead of being built into the clause text.
		return database().update("PROFILE_DETAILS", values, "PROFILE_ID = ?", new String[] { String.valueOf(profile.getId()) });
	}
}
