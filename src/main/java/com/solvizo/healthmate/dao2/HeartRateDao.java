/*
 * Moves heart-rate measurements between WorkoutRecord objects and the HEART_RATE table, using the
 * database from BaseDao.getDatabase(). insert2 and fromCursor hold the same property-to-column
 * mapping, for example difficulty to KEY_HEART_RATE and createdAt to KEY_PULSE_DATE_TIME, so a
 * change to one needs the same change in the other. saveAll batches insert2 calls in one
 * transaction, and insert and update only delegate to insert2 and update2.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvizo.healthmate.dao.BaseDao;
import com.solvizo.healthmate.model2.WorkoutRecord;

import java.util.ArrayList;
import java.util.Calendar;

public class HeartRateDao extends BaseDao 
{
	/**
	 * Projection for every query in this class. fromCursor looks each of these names up, so a name
	 * missing here makes getColumnIndex return -1 and the read fail. KEY_CLOUD_ID is written by
	 * insert2 but not listed, so it is never read back.
	 */
	private static final String[] columns = 
	{
		"HEART_RATE_ID",
		"KEY_HEART_RATE",
		"KEY_MEASURING_TYPE",
		"KEY_ACTIVITY_NAME",
		"KEY_TAGS",
		"KEY_PULSE_DATE_TIME",
		"KEY_PULSE_GRAPH",
		"KEY_SOURCE",
		"KEY_COMMENTS",
		"KEY_LAST_MODIFIED_TIME"		
	};
	
	
	public static int deleteById(int id)
	{
		int result = 0;
		
		String where = "HEART_RATE_ID='" + id + "'";
		result = getDatabase().delete("HEART_RATE", where, null);
		
		return result;
	}
	
	public static int saveAll(ArrayList<WorkoutRecord> measurings)
	{
		int result = 0;
		
		// All inserts of the batch commit together. If insert2 throws, setTransactionSuccessful is
		// skipped, endTransaction rolls every row back and 0 is returned. SQLiteDatabase.insert
		// reports a failed row as -1 instead of throwing, so such a row doesn't stop the batch.
		getDatabase().beginTransaction();
		
		try
		{
			for(WorkoutRecord measuring : measurings)
				insert2(measuring);
					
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
	
	public static long insert2(WorkoutRecord measuring) 
	{
		ContentValues values = new ContentValues();
		
		values.put("KEY_CLOUD_ID", System.currentTimeMillis());
		values.put("KEY_HEART_RATE", measuring.getDifficulty());
		values.put("KEY_MEASURING_TYPE", measuring.getRounds());
		values.put("KEY_ACTIVITY_NAME", measuring.getExerciseName());
		values.put("KEY_PULSE_DATE_TIME", measuring.getCreatedAt());
		values.put("KEY_TAGS", measuring.getCode());
		values.put("KEY_SOURCE", measuring.getVideoUrl());
		values.put("KEY_COMMENTS", measuring.getUri());
		values.put("KEY_PULSE_GRAPH", measuring.getInstructions());
		values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
		
		return getDatabase().insert("HEART_RATE", null, values);	
	}
	
	// Latest measurement taken on the day of the given time, or null if there is none.
	public static WorkoutRecord findByDate(long date)
	{
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		
		start.setTimeInMillis(date);
		end.setTimeInMillis(date);
		
		// start becomes local midnight of the given day and end the next midnight, with start
		// inclusive and end exclusive. Setting fields instead of adding 24 hours keeps days of 23
		// or 25 hours right. For example, a time of 23:30 gives the range 00:00 that day to 00:00
		// the next.
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		
		end.add(Calendar.DATE, 1);
		end.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		
		WorkoutRecord record = null;
		
		// The limit rides on the orderBy argument, so SQLite returns only the newest measurement
		// in the range.
		Cursor cursor = getDatabase().query(
				"HEART_RATE", 
				columns, 
				"KEY_PULSE_DATE_TIME>='" + start.getTimeInMillis() + "'" +
				" AND " +
				"KEY_PULSE_DATE_TIME<'" + end.getTimeInMillis() + "'", 
				null, 
				null, 
				null, 
				"KEY_PULSE_DATE_TIME DESC LIMIT 1");	
		
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			record = fromCursor(cursor);
		}
		
		cursor.close();
		
		return record;
	}
	
	
	/**
	 * Reads the row the cursor is on, so the caller must have moved it to a valid row first. The
	 * row id goes to index and the last-modified time to timestamp.
	 */
	private static WorkoutRecord fromCursor(Cursor cursor)
	{
	    WorkoutRecord record = new WorkoutRecord();
		
	    record.setIndex(cursor.getInt(cursor.getColumnIndex("HEART_RATE_ID")));		
	    record.setDifficulty(cursor.getInt(cursor.getColumnIndex("KEY_HEART_RATE")));
	    record.setRounds(cursor.getInt(cursor.getColumnIndex("KEY_MEASURING_TYPE")));
	    record.setExerciseName(cursor.getString(cursor.getColumnIndex("KEY_ACTIVITY_NAME")));	    
	    record.setCreatedAt(cursor.getLong(cursor.getColumnIndex("KEY_PULSE_DATE_TIME")));
	    record.setCode(cursor.getString(cursor.getColumnIndex("KEY_TAGS")));
	    record.videoUrl = cursor.getString(cursor.getColumnIndex("KEY_SOURCE"));
	    record.setUri(cursor.getString(cursor.getColumnIndex("KEY_COMMENTS")));
	    record.setInstructions(cursor.getString(cursor.getColumnIndex("KEY_PULSE_GRAPH")));
	    record.setTimestamp(cursor.getLong(cursor.getColumnIndex("KEY_LAST_MODIFIED_TIME")));
	    
	    return record;
	}
	
	
	public static long deleteAll() 
	{
		return getDatabase().delete("HEART_RATE", null, null);
	}

	/**
	 * Writes only type, activity name, tags, comments and a fresh last-modified time; heart rate,
	 * date, graph and source keep their stored values. Returns the number of rows matched by id.
	 */
	public static long update2(WorkoutRecord measuring) 
	{				
		ContentValues values = new ContentValues();
		
		values.put("KEY_MEASURING_TYPE", measuring.getRounds());
		values.put("KEY_ACTIVITY_NAME", measuring.getExerciseName());
		values.put("KEY_TAGS", measuring.getCode());
		values.put("KEY_COMMENTS", measuring.getUri());
		values.put("KEY_LAST_MODIFIED_TIME", System.currentTimeMillis());
		
		return getDatabase().update("HEART_RATE", values, "HEART_RATE_ID='" + measuring.getIndex() + "'", null);
	}

	/**
	 * Returns all rows, oldest measurement first. An empty table gives an empty list, since
	 * moveToFirst on an empty cursor leaves isAfterLast true.
	 */
	public static ArrayList<WorkoutRecord> getAll() 
	{
		ArrayList<WorkoutRecord> measurings = new ArrayList<WorkoutRecord>();
		
		Cursor cursor = getDatabase().query(
				"HEART_RATE", 
				columns, 
				null, 
				null, 
				null, 
				null, 
				"KEY_PULSE_DATE_TIME");		
		
		cursor.moveToFirst();
		
		while (cursor.isAfterLast() == false)
		{	
			measurings.add(fromCursor(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return measurings;
	}

	public static long insert(WorkoutRecord measuring)
	{
		return insert2(measuring);
	}

	public static long update(WorkoutRecord measuring)
	{
		return update2(measuring);
	}
}
