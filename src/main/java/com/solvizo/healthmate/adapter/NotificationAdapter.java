/*
 * Lists Message2 items as notification cards with a title, two labelled description fields and a
 * footer time. The message id selects which pair of labels the two description fields get, and
 * reminder types 0 to 3 each have their own wording. The Context passed in is kept only to resolve
 * those label strings.
 */
package com.solvizo.healthmate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model.goal.Message2;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private Context context;
    private List<Message2> items;

    public NotificationAdapter(Context context, List<Message2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_item, parent, false);
        return new NotificationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // Text is always set from the message, but labels are set only for the known ids below.
        Message2 m = items.get(position);
        holder.displayName.setText(m.getTitle());
        holder.description1.setText(m.getBody());
        holder.description2.setText(m.getUrl());
        holder.time.setText(m.getFooter());
        // Any id other than 0 to 3 sets no labels, so the two fields keep whatever labels the
        // recycled holder last had.
        switch (m.getId()) {
            case 0:
                holder.description1.setLabel(context.getString(R.string.label_dose));
                holder.description2.setLabel(context.getString(R.string.label_food_instruction));
                break;
            case 1:
                holder.description1.setLabel(context.getString(R.string.label_current_weight));
                holder.description2.setLabel(context.getString(R.string.label_goal_weight));
                break;
            case 2:
                holder.description1.setLabel(context.getString(R.string.label_recommendation));
                // The title is also added to the second label in parentheses, so a title of
                // "Lunch" gives a label like "Calories gained (Lunch)".
                holder.description2.setLabel(context.getString(R.string.label_calories_gained) + " (" + m.getTitle() + ")");
                break;
            case 3:
                holder.description1.setLabel(context.getString(R.string.label_water_intake));
                // A priority of exactly 1 selects the goal water intake label. Any other priority,
                // including 0, selects the ideal water intake label.
                holder.description2.setLabel((m.getPriority() == 1) ? context.getString(R.string.label_goal_water_intake) : context.getString(R.string.label_ideal_water_intake));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TitleView displayName, time;
        LabelInputView description1, description2;

        NotificationViewHolder(View itemView) {
            super(itemView);
            displayName = (TitleView) itemView.findViewById(R.id.display_name);
            description1 = (LabelInputView) itemView.findViewById(R.id.description1);
            description2 = (LabelInputView) itemView.findViewById(R.id.description2);
            time = (TitleView) itemView.findViewById(R.id.time);
        }
    }
}
