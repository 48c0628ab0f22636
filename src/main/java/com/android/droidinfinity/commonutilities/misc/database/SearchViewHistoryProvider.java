/*
 * Keeps search history in one SQLite table and serves it through the ContentProvider calls. Every
 * operation ignores the URI's path and works on the whole search_history table, with projection,
 * selection and sort order passed straight to SQLite. Writes call notifyChange on the URI they
 * were given, and query registers its cursor on its own URI, so a cursor read from CONTENT_URI
 * hears later inserts, updates and deletes made through that URI. helper is created in onCreate
 * and opens the database on each call.
 */
package com.android.droidinfinity.commonutilities.misc.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Search history of the search views: one row per submitted query (query, insert_date,
 * history_type, is_history) in its own small database, reached through Contract.History.CONTENT_URI.
 */
public class SearchViewHistoryProvider extends ContentProvider {

    /**
     * AUTHORITY has to match the authority this provider is registered under, or CONTENT_URI will
     * not resolve to it.
     */
    public static final class Contract {
        public static final String AUTHORITY = "com.solvizo.healthmate.search_history";

        public static final class History implements BaseColumns {
            public static final String TABLE = "search_history";
            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
            public static final String QUERY = "query";
            public static final String INSERT_DATE = "insert_date";
            public static final String HISTORY_TYPE = "history_type";
            public static final String IS_HISTORY = "is_history";
        }
    }

    /**
     * The version is 1 and onUpgrade does nothing, so raising the version without adding code
     * there would leave the existing table unchanged.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "search_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps SQLite from handing out an _id again after its row is deleted.
            // The date and the two flag columns are stored as INTEGER.
            db.execSQL("CREATE TABLE " + Contract.History.TABLE + " ("
                    + Contract.History._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Contract.History.QUERY + " TEXT, "
                    + Contract.History.INSERT_DATE + " INTEGER, "
                    + Contract.History.HISTORY_TYPE + " INTEGER, "
                    + Contract.History.IS_HISTORY + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No URI matching is done, so every URI reaching this provider reads the full table, with
        // no GROUP BY or HAVING.
        Cursor cursor = helper.getReadableDatabase().query(Contract.History.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the URI it was queried with and is told to reload by the notifyChange
        // calls in insert, update and delete.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The directory type is always returned, for any URI, because the provider has no
        // single-row paths.
        return "vnd.android.cursor.dir/vnd." + Contract.AUTHORITY + "." + Contract.History.TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted. Because the
        // null-column hack is null, an empty ContentValues also ends up here as a failure.
        long id = helper.getWritableDatabase().insert(Contract.History.TABLE, null, values);
        // Observers are notified even when the insert failed.
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(Contract.History.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection removes every row, and the returned count is then the number of rows
        // that were in the table.
        int count = helper.getWritableDatabase().delete(Contract.History.TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A null selection updates every row; observers are notified even when the count is 0.
        int count = helper.getWritableDatabase().update(Contract.History.TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
