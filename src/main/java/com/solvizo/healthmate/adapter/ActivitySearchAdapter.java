/*
 * Shows a list of ExerciseRecord items as rows of the row_search_activity_item layout, each
 * showing only the record's title. The adapter keeps the list it was given by reference and reads
 * it on every call, so changes to that list show only once the caller notifies the adapter.
 */
package com.solvizo.healthmate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.ExerciseRecord;

import java.util.List;

public class ActivitySearchAdapter extends RecyclerView.Adapter<ActivitySearchAdapter.ActivityViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder, so every bound position must stay below
     * its current size.
     */
    private List<ExerciseRecord> activities;

    public ActivitySearchAdapter(List<ExerciseRecord> activities)
    {
        this.activities = activities;
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position)
    {
        ExerciseRecord diary = activities.get(position);
        holder.nameLabel.setText(diary.getTitle());
    }

    @Override
    public int getItemCount()
    {
        return activities.size();
    }

    @Override
    public ActivitySearchAdapter.ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_search_activity_item, parent, false);
        return new ActivitySearchAdapter.ActivityViewHolder(view);
    }

    static class ActivityViewHolder extends RecyclerView.ViewHolder {

        LabelView nameLabel;

        ActivityViewHolder(View itemView)
        {
            super(itemView);
            // The label is looked up once per holder, so binding a recycled row only has to set
            // its text.
            nameLabel = (LabelView) itemView.findViewById(R.id.activity_name);
        }
    }
}
