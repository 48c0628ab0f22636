/*
 * Turns each row of a cursor into one inflated row whose text view shows that row's query column.
 * CursorAdapter calls newView to create a row and bindView to fill new or recycled ones.
 */
package app.core.common.lib.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.solvizo.healthmate.R;

/**
 * Suggestion rows of the search view: the `query` column of the search history.
 */
public class SuggestionCursorAdapter extends CursorAdapter {

    public SuggestionCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false so the row gets layout params for the parent while the list
        // attaches it itself.
        return LayoutInflater.from(context).inflate(R.layout.row_search_suggestion, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView text = view.findViewById(R.id.tv_str);
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no query
        // column.
        text.setText(cursor.getString(cursor.getColumnIndexOrThrow("query")));
    }
}
