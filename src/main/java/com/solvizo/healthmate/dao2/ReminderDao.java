/*
 * Keeps reminders as SleepSchedule rows in the REMINDER table, with a per-day action column.
 * KEY_REMINDER_ACTION holds -1 until updateAction records something, and resetActions puts every
 * row back to -1 and stamps the time in AppPreferences. Each read method first checks that stamp
 * with ChartFormatter.isToday and resets when it fails, so actions last only one day. fromCursor
 * and insert5 share the property-to-column mapping, for example dayOfWeek to KEY_HOUR and
 * snoozeCount to KEY_MINUTE, which the time-based queries filter and sort on.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.base.App;
import app.prefs.AppPreferences;
import app.core.text.ChartFormatter;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.SleepSchedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderDao
{
	/**
	 * KEY_END_DATE is fetched, but insert5 doesn't write it and fromCursor doesn't read it.
	 */
	private static final String[] columns =
	{
		"REMINDER_ID",
		"KEY_REMINDER_TYPE",
		"KEY_REMINDER_TYPE_ID",
		"KEY_REMINDER_TYPE_ITEM_ID",
		"KEY_HOUR",
		"KEY_MINUTE",
		"KEY_REPEATING_DAYS",
		"KEY_END_DATE",
		"KEY_REMINDER_ACTION"
	};

	public static int saveAll(ArrayList<SleepSchedule> reminders)
	{
		int result = 0;

		database().beginTransaction();

		try
		{
			// A throw from insert5 skips setTransactionSuccessful, so endTransaction rolls back
			// the whole batch and 0 is returned. A result of 1 means all rows were committed, or
			// the list was empty.
			for (SleepSchedule reminder : reminders)
				insert5(reminder);

			database().setTransactionSuccessful();
			result = 1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = 0;
		}
		finally
		{
			database().endTransaction();
		}

		return result;
	}

	public static long deleteAll()
	{
		return database().delete("REMINDER", null, null);
	}

	/**
	 * The repeating days go in as JSON from toJson and come back through loadDaysFromJson. The
	 * action column takes the interval value as given.
	 */
	public static long insert5(SleepSchedule reminder)
	{
		ContentValues values = new ContentValues();

		values.put("KEY_REMINDER_TYPE", reminder.getStartHour());
		values.put("KEY_REMINDER_TYPE_ID", reminder.getEndHour());
		values.put("KEY_REMINDER_TYPE_ITEM_ID", reminder.getRepeatCount());
		values.put("KEY_HOUR", reminder.getDayOfWeek());
		values.put("KEY_MINUTE", reminder.getSnoozeCount());
		values.put("KEY_REPEATING_DAYS", reminder.toJson());
		values.put("KEY_REMINDER_ACTION", reminder.getInterval());

		return database().insert("REMINDER", null, values);
	}

	private static SleepSchedule fromCursor(Cursor cursor)
	{
		SleepSchedule reminder = new SleepSchedule();

		reminder.setId(cursor.getInt(cursor.getColumnIndex("REMINDER_ID")));
		reminder.setStartHour(cursor.getInt(cursor.getColumnIndex("KEY_REMINDER_TYPE")));
		reminder.setEndHour(cursor.getInt(cursor.getColumnIndex("KEY_REMINDER_TYPE_ID")));
		reminder.setRepeatCount(cursor.getInt(cursor.getColumnIndex("KEY_REMINDER_TYPE_ITEM_ID")));
		reminder.setDayOfWeek(cursor.getInt(cursor.getColumnIndex("KEY_HOUR")));
		reminder.setSnoozeCount(cursor.getInt(cursor.getColumnIndex("KEY_MINUTE")));
		reminder.loadDaysFromJson(cursor.getString(cursor.getColumnIndex("KEY_REPEATING_DAYS")));
		reminder.setInterval(cursor.getInt(cursor.getColumnIndex("KEY_REMINDER_ACTION")));

		return reminder;
	}

	/**
	 * Filters on KEY_REMINDER_TYPE, the column that holds each reminder's startHour.
	 */
	public static ArrayList<SleepSchedule> getByType(int type)
	{
		ArrayList<SleepSchedule> list = new ArrayList<SleepSchedule>();

		// When the last reset is not from today, all actions return to -1 before the query, so
		// actions recorded on an earlier day don't show up here.
		long resetDate = AppPreferences.getLong("reminder_reset_date", 0L);

		if(!ChartFormatter.isToday(resetDate))
			resetActions();

		Cursor cursor = database().query(
			"REMINDER",
			columns,
			"KEY_REMINDER_TYPE = '" + type + "'",
			null,
			null,
			null,
			null);

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			list.add(fromCursor(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return list;
	}

	// A typeId of -1 removes every reminder of the given type.
	public static void deleteByType(int type, int typeId)
	{
		// The -1 branch matches on type alone; any other typeId must also equal
		// KEY_REMINDER_TYPE_ID.
		if(typeId == -1)
			database().delete("REMINDER", "KEY_REMINDER_TYPE='"+ type + "'", null);
		else
			database().delete("REMINDER", "KEY_REMINDER_TYPE='"+ type + "' AND " +
				"KEY_REMINDER_TYPE_ID = '" + typeId + "'", null);
	}

	private static SQLiteDatabase database()
	{
		Context context = App.getInstance();
		SQLiteDatabase database = DatabaseHelper.getDatabase(context);

		return database;
	}

	/**
	 * Returns the earliest reminder with no action (-1) whose KEY_HOUR:KEY_MINUTE is strictly
	 * after hour:minute, or null if there is none. Rows come sorted by hour then minute, so the
	 * first match is the earliest. With 9 and 30, a row at 9:30 is skipped and one at 9:45 wins
	 * over one at 10:00. The weekday is not checked here.
	 */
	public static SleepSchedule getNextReminder(int hour, int minute)
	{
		long resetDate = AppPreferences.getLong("reminder_reset_date", 0L);

		if(!ChartFormatter.isToday(resetDate))
			resetActions();

		SleepSchedule reminder = null;

		Cursor cursor = database().query(
			"REMINDER",
			columns,
			null,
			null,
			null,
			null,
			"KEY_HOUR ASC, KEY_MINUTE ASC");

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			reminder = new SleepSchedule();
			// Only the action is read first, and the other columns are filled in just for the
			// matching row. A non-matching row sets reminder back to null, so the loop ends with
			// null when nothing matches.
			reminder.setInterval(cursor.getInt(cursor.getColumnIndex("KEY_REMINDER_ACTION")));

			if(reminder.getInterval() == -1)
			{
				reminder.setDayOfWeek(cursor.getInt(cursor.getColumnIndex("KEY_HOUR")));
				reminder.setSnoozeCount(cursor.getInt(cursor.getColumnIndex("KEY_MINUTE")));

				if((reminder.getDayOfWeek() > hour) || (reminder.getDayOfWeek() == hour && reminder.getSnoozeCount() > minute))
				{
					reminder.setId(cursor.getInt(cursor.getColumnIndex("REMINDER_ID")));
					reminder.setStartHour(cursor.getInt(cursor.getColumnIndex("KEY_REMINDER_TYPE")));
					reminder.setEndHour(cursor.getInt(cursor.getColumnIndex("KEY_REMINDER_TYPE_ID")));
					reminder.setRepeatCount(cursor.getInt(cursor.getColumnIndex("KEY_REMINDER_TYPE_ITEM_ID")));
					reminder.loadDaysFromJson(cursor.getString(cursor.getColumnIndex("KEY_REPEATING_DAYS")));
					reminder.setInterval(cursor.getInt(cursor.getColumnIndex("KEY_REMINDER_ACTION")));

					break;
				}
				else
					reminder = null;
			}
			else
				reminder = null;

			cursor.moveToNext();
		}

		cursor.close();

		return reminder;
	}

	public static SleepSchedule getNextReminderNow()
	{
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		return getNextReminder(hour, minute);
	}

	/**
	 * Matches the exact time in KEY_HOUR and KEY_MINUTE, whatever the action or weekday.
	 */
	public static List<SleepSchedule> getByTime(int hour, int minute)
	{
		List<SleepSchedule> reminders = new ArrayList<SleepSchedule>();

		long resetDate = AppPreferences.getLong("reminder_reset_date", 0L);

		if(!ChartFormatter.isToday(resetDate))
			resetActions();

		Cursor cursor = database().query(
			"REMINDER",
			columns,
			"KEY_HOUR = '" + hour + "'" +
			" AND " +
			"KEY_MINUTE = '" + minute + "'",
			null,
			null,
			null,
			null);

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			SleepSchedule reminder = fromCursor(cursor);
			reminders.add(reminder);

			cursor.moveToNext();
		}

		cursor.close();

		return reminders;
	}

	public static ArrayList<SleepSchedule> getAll()
	{
		ArrayList<SleepSchedule> list = new ArrayList<SleepSchedule>();

		long resetDate = AppPreferences.getLong("reminder_reset_date", 0L);

		if(!ChartFormatter.isToday(resetDate))
			resetActions();

		Cursor cursor = database().query(
			"REMINDER",
			columns,
			null,
			null,
			null,
			null,
			null);

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			list.add(fromCursor(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return list;
	}

	public static ArrayList<SleepSchedule> getByTypeAndItem(int type, int item)
	{
		ArrayList<SleepSchedule> list = new ArrayList<SleepSchedule>();

		long resetDate = AppPreferences.getLong("reminder_reset_date", 0L);

		if(!ChartFormatter.isToday(resetDate))
			resetActions();

		Cursor cursor = database().query(
			"REMINDER",
			columns,
			"KEY_REMINDER_TYPE = '" + type + "'" +
			" AND " +
			"KEY_REMINDER_TYPE_ID ='" + item + "'" ,
			null,
			null,
			null,
			null);

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			list.add(fromCursor(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return list;
	}

	/**
	 * Records an action for one reminder, which lasts until the next daily reset. Returns the
	 * number of rows matched by REMINDER_ID.
	 */
	public static long updateAction(int id, int action)
	{
		ContentValues values = new ContentValues();

		values.put("KEY_REMINDER_ACTION", action);

		return database().update("REMINDER", values, "REMINDER_ID='" + id + "'", null);
	}

	// Reminders without an action that are still ahead today and enabled for the current weekday.
	public static ArrayList<SleepSchedule> getDueToday()
	{
		ArrayList<SleepSchedule> list = new ArrayList<SleepSchedule>();

		long resetDate = AppPreferences.getLong("reminder_reset_date", 0L);

		if(!ChartFormatter.isToday(resetDate))
			resetActions();

		// Time and weekday come from one Calendar, so they describe the same moment.
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		Cursor cursor = database().query(
			"REMINDER",
			columns,
			null,
			null,
			null,
			null,
			"KEY_HOUR ASC, KEY_MINUTE ASC");

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			SleepSchedule reminder = fromCursor(cursor);

			// A row is kept only if it has no action yet, its time is strictly after now and its
			// day is enabled. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting
			// 1 gives an index from 0 to 6; Monday gives 2 - 1 = 1.
			if(reminder.getInterval() == -1)
				if((reminder.getDayOfWeek() > hour) || (reminder.getDayOfWeek() == hour && reminder.getSnoozeCount() > minute))
					if(reminder.isDayEnabled(calendar.get(Calendar.DAY_OF_WEEK) - 1))
						list.add(reminder);

			cursor.moveToNext();
		}

		cursor.close();

		return list;
	}

	// Clears the action of every reminder and records when this was done.
	public static long resetActions()
	{
		ContentValues values = new ContentValues();

		values.put("KEY_REMINDER_ACTION", -1);

		// The stamp is written before the update, so the next read treats today as already reset
		// even if the update changed no rows. Returns the number of rows updated.
		AppPreferences.putLong("reminder_reset_date", System.currentTimeMillis());

		return database().update("REMINDER", values, null, null);
	}

	public static ArrayList<SleepSchedule> getAllEntries()
	{
		return getAll();
	}

	public static long insert(SleepSchedule reminder)
	{
		return insert5(reminder);
	}
}
