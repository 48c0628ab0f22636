/*
 * Lists reminders stored as SleepSchedule objects. Each row shows a time, the repeat days and a
 * type label. getStartHour picks the reminder type, and for type 2 getEndHour picks the meal. Each
 * row has a delete button that reports its position to ReminderDeleteListener, and the host
 * removes the item and notifies the adapter.
 */
package com.solvizo.healthmate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.text.ChartFormatter;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.SleepSchedule;

import java.util.List;
import java.util.Locale;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {
    private List<SleepSchedule> reminders;
    private ReminderDeleteListener listener;

    public ReminderAdapter(List<SleepSchedule> reminders, ReminderDeleteListener listener) {
        this.reminders = reminders;
        this.listener = listener;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reminder_item, parent, false);
        return new ReminderViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(ReminderViewHolder holder, int position) {
        SleepSchedule reminder = reminders.get(position);
        // Time is built from getDayOfWeek as the hour part and getSnoozeCount as the minute part,
        // each zero-padded to two digits. For example, 7 and 5 give "07 : 05".
        holder.time.setText(String.format(Locale.getDefault(), "%02d", reminder.getDayOfWeek()) + " : "
                + String.format(Locale.getDefault(), "%02d", reminder.getSnoozeCount()));
        // The repeat text comes from ChartFormatter.formatDays applied to the stored days value.
        holder.repeat.setText(ChartFormatter.formatDays(reminder.getDays()));
        // Type 1 is weight, type 2 is a meal and type 3 is water. Any other value sets no type
        // text on this row.
        switch (reminder.getStartHour()) {
            case 1:
                holder.type.setText(R.string.label_weight);
                break;
            case 2:
                // Meal index 0 to 3 maps to breakfast, lunch, snacks and dinner. Other values
                // leave the type text unchanged.
                switch (reminder.getEndHour()) {
                    case 0:
                        holder.type.setText(R.string.label_breakfast);
                        break;
                    case 1:
                        holder.type.setText(R.string.label_lunch);
                        break;
                    case 2:
                        holder.type.setText(R.string.label_snacks);
                        break;
                    case 3:
                        holder.type.setText(R.string.label_dinner);
                        break;
                }
                break;
            case 3:
                holder.type.setText(R.string.label_water_intake);
                // Water reminders replace the formatted time set above with a fixed "every one
                // hour" label, so their hour and minute values are never shown.
                holder.time.setText(R.string.label_every_one_hour);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    static class ReminderViewHolder extends RecyclerView.ViewHolder {
        TextView type, time;
        LabelView repeat;
        View deleteButton;

        ReminderViewHolder(View itemView, final ReminderDeleteListener listener) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.reminder_type);
            repeat = (LabelView) itemView.findViewById(R.id.repeat);
            time = (TextView) itemView.findViewById(R.id.time);
            deleteButton = itemView.findViewById(R.id.action_delete);
            // Attached once per holder. getAdapterPosition is read at click time so the listener
            // gets the row's current index, which is -1 if the row is no longer bound.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * The host implements this to delete the reminder at the given adapter position.
     */
    public interface ReminderDeleteListener {
        void onDeleteClick(View v, int position);
    }
}
