/*
 * Reads and writes user-defined tags in the CUSTOM_TAGS table, turning rows into ChipItem objects
 * for display. Writes store only the tag title, reads attach the shared tag icon, and exists scans
 * every stored title case-insensitively.
 */
package com.solvizo.healthmate.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.base.App;
import app.core.common.base.model.ChipItem;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.ui.tags.TagDialogs;

import java.util.ArrayList;

public class CustomTagDao {
    private static final String[] columns = {"TAG_ID", "KEY_TITLE", "KEY_ICON"};

    public static int deleteById(int itemId) {
        // The id is embedded as a quoted literal, so 7 becomes TAG_ID='7'; the return value is the
        // number of rows removed, 0 when no tag has that id.
        return getDatabase().delete("CUSTOM_TAGS", "TAG_ID='" + itemId + "'", null);
    }

    // Returns 1 when every item was inserted in one transaction, 0 otherwise.
    public static int insertAll(ArrayList<ChipItem> list) {
        int result = 0;
        getDatabase().beginTransaction();
        try {
            // An exception thrown here skips setTransactionSuccessful, so endTransaction in the
            // finally block rolls back every row inserted so far.
            for (ChipItem item : list) insert(item);
            getDatabase().setTransactionSuccessful();
            result = 1;
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            getDatabase().endTransaction();
        }
        return result;
    }

    public static long deleteAll() {
        return getDatabase().delete("CUSTOM_TAGS", null, null);
    }

    public static long insert(ChipItem item) {
        ContentValues values = new ContentValues();
        // Only the title is written; this call gives the other columns no value.
        values.put("KEY_TITLE", item.getTitle());
        return getDatabase().insert("CUSTOM_TAGS", null, values);
    }

    // Every custom tag uses the shared tag icon; the stored icon column is not read.
    private static ChipItem fromCursor(Cursor cursor) {
        return new ChipItem(
                cursor.getInt(cursor.getColumnIndex("TAG_ID")),
                App.getInstance().getResources().getResourceEntryName(TagDialogs.getTagIcon()),
                cursor.getString(cursor.getColumnIndex("KEY_TITLE")), 0
        );
    }

    public static boolean exists(String keyword) {
        // Every tag is loaded and compared in Java rather than filtered in SQL; on an empty table
        // the cursor starts after the last row, so the loop is skipped and false is returned.
        Cursor cursor = getDatabase().query("CUSTOM_TAGS", columns, null, null, null, null, "TAG_ID DESC");
        if (cursor == null) return false;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Case is ignored, so a keyword of "Water" matches a stored "water"; the cursor is
            // closed before the early return.
            if (cursor.getString(cursor.getColumnIndex("KEY_TITLE")).equalsIgnoreCase(keyword)) {
                cursor.close();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return false;
    }

    private static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase(App.getInstance());
    }

    public static ArrayList<ChipItem> getAll() {
        ArrayList<ChipItem> list = new ArrayList<>();
        // Rows come back in ascending TAG_ID order, and an empty table gives an empty list.
        Cursor cursor = getDatabase().query("CUSTOM_TAGS", columns, null, null, null, null, "TAG_ID");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(fromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
