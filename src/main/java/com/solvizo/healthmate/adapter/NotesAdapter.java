/*
 * Lists notes held as WorkoutEntry objects, showing the HTML-parsed text from getName and a date
 * formatted from getDuration. The adapter binds straight from the list passed to its constructor
 * and keeps no other state.
 */
package com.solvizo.healthmate.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.WorkoutEntry;

import java.util.ArrayList;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NotesViewHolder> {

    private ArrayList<WorkoutEntry> notes;

    public NotesAdapter(ArrayList<WorkoutEntry> notes) {
        this.notes = notes;
    }

    @Override
    public NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notes_item, parent, false);
        return new NotesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotesViewHolder holder, int position) {
        WorkoutEntry legacy = notes.get(position);
        // The name is parsed as HTML and then trailing whitespace is trimmed, because the parsed
        // text can end in newlines that would leave blank space under the note.
        holder.notesText.setText(TextInputUtils.trimTrailingWhitespace(Html.fromHtml(legacy.getName())));
        // The date is taken from getDuration, which this adapter treats as a timestamp for
        // ChartFormatter.formatDate.
        holder.dateTime.setText(ChartFormatter.formatDate(legacy.getDuration()));
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    static class NotesViewHolder extends RecyclerView.ViewHolder {
        LabelView notesText, dateTime;

        NotesViewHolder(View itemView) {
            super(itemView);
            notesText = (LabelView) itemView.findViewById(R.id.notes);
            dateTime = (LabelView) itemView.findViewById(R.id.date_time);
        }
    }
}
