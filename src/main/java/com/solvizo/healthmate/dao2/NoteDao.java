/*
 * Stores WorkoutEntry objects as rows of the NOTES table using BaseDao's database. insert3, alone
 * or batched in one transaction by saveAll, writes name, duration and count into KEY_TITLE,
 * KEY_DATE_TIME and KEY_CATEGORY. fromCursor reads them back by the same names for getAll.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvizo.healthmate.dao.BaseDao;
import com.solvizo.healthmate.model2.WorkoutEntry;

import java.util.ArrayList;

public class NoteDao extends BaseDao 
{
	/**
	 * KEY_PHOTO is fetched by getAll but is neither written nor copied into the entry.
	 */
	private static final String[] columns = 
	{
		"NOTE_ID",
		"KEY_TITLE",		
		"KEY_CATEGORY",		
		"KEY_PHOTO",		
		"KEY_DATE_TIME"
	};
		
	public static int deleteById(int id)
	{
		int result = 0;
		
		String where = "NOTE_ID='" + id + "'";
		result = getDatabase().delete("NOTES", where, null);
		
		return result;
	}
	
	public static int saveAll(ArrayList<WorkoutEntry> entries)
	{
		int result = 0;
		
		getDatabase().beginTransaction();
		
		try
		{
			// If insert3 throws, the transaction is not marked successful, so endTransaction
			// discards every row of the batch and 0 is returned.
			for(WorkoutEntry entry : entries)
				insert3(entry);
					
			getDatabase().setTransactionSuccessful();
			result = 1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = 0;
		}
		finally
		{
			getDatabase().endTransaction();
		}				
		
		return result;
	}
	
	public static long insert3(WorkoutEntry entry) 
	{
		ContentValues values = new ContentValues();
		
		values.put("KEY_CLOUD_ID", System.currentTimeMillis());		
		values.put("KEY_TITLE", entry.getName());		
		values.put("KEY_DATE_TIME", entry.getDuration());
		values.put("KEY_CATEGORY", entry.getCount());
	
		
		return getDatabase().insert("NOTES", null, values);	
	}	
	
	private static WorkoutEntry fromCursor(Cursor cursor)
	{
	    WorkoutEntry entry = new WorkoutEntry();
		
	    entry.setId(cursor.getInt(cursor.getColumnIndex("NOTE_ID")));		
	    entry.setName(cursor.getString(cursor.getColumnIndex("KEY_TITLE")));	    
	    entry.setDuration(cursor.getLong(cursor.getColumnIndex("KEY_DATE_TIME")));
	    entry.setCount(cursor.getInt(cursor.getColumnIndex("KEY_CATEGORY")));	    
	    
	    return entry;
	}
	
	/**
	 * Only the title changes. Returns the number of rows whose NOTE_ID matches.
	 */
	public static int update3(WorkoutEntry entry) 
	{				
		ContentValues values = new ContentValues();
		
		values.put("KEY_TITLE", entry.getName());		
		
		return getDatabase().update("NOTES", values, "NOTE_ID='" + entry.getId() + "'", null);
	}
	
	public static long deleteAll() 
	{
		return getDatabase().delete("NOTES", null, null);
	}

	public static ArrayList<WorkoutEntry> getAll() 
	{
		ArrayList<WorkoutEntry> entries = new ArrayList<WorkoutEntry>();
		
		// Sorted by KEY_DATE_TIME descending, the column that holds each entry's duration, so the
		// largest value comes first.
		Cursor cursor = getDatabase().query(
				"NOTES", 
				columns, 
				null, 
				null, 
				null, 
				null, 
				"KEY_DATE_TIME DESC");		
		
		cursor.moveToFirst();
		
		while (cursor.isAfterLast() == false)
		{	
			entries.add(fromCursor(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return entries;
	}	
}
