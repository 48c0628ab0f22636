/*
 * Lists MeasurementRecord items as food rows with a name, a details line and a calorie figure, and
 * can report delete and row taps to an OnFoodClickListener. The constructor's listener is handed
 * to every view holder when it is created. With a null listener, the delete button stays hidden
 * and no click handlers are attached. Each callback carries the holder's current adapter position,
 * which the listener uses to find the record in its own list.
 */
package com.solvizo.healthmate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.MeasurementRecord;

import java.util.ArrayList;
import java.util.List;

public class CreatedFoodAdapter extends RecyclerView.Adapter<CreatedFoodAdapter.CreatedFoodViewHolder> {

    private List<MeasurementRecord> foods;
    private OnFoodClickListener listener;

    /**
     * Both callbacks get the adapter position at the moment of the tap, which RecyclerView reports
     * as NO_POSITION while a row has no current position.
     */
    public interface OnFoodClickListener {

        void onDeleteClick(View v, int position);

        void onRowClick(View v, int position);

    }

    public CreatedFoodAdapter(ArrayList<MeasurementRecord> foods, OnFoodClickListener listener)
    {
        this.foods = foods;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CreatedFoodViewHolder holder, int position)
    {
        MeasurementRecord food = foods.get(position);

        holder.foodName.setText(food.getName());
        // The details line joins step and description with one space, e.g. a step of 100 and a
        // description of "g" give "100 g".
        holder.foodDetails.setText(food.getStep() + " " + food.getDescription());
        TextInputUtils.setFormattedFloat(holder.calories, food.getMinValue());
    }

    @Override
    public int getItemCount()
    {
        return foods.size();
    }

    @Override
    public CreatedFoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_created_food_item, parent, false);
        return new CreatedFoodViewHolder(view, listener);
    }

    static class CreatedFoodViewHolder extends RecyclerView.ViewHolder {

        TitleView foodName;
        LabelInputView foodDetails;
        TitleView calories;
        View deleteButton;
        ImageView deleteIcon;

        CreatedFoodViewHolder(View itemView, final OnFoodClickListener listener)
        {
            super(itemView);
            foodName = (TitleView) itemView.findViewById(R.id.food_name);
            foodDetails = (LabelInputView) itemView.findViewById(R.id.food_details);
            calories = (TitleView) itemView.findViewById(R.id.calories);
            deleteButton = itemView.findViewById(R.id.delete_food);
            deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
            // Hidden first so rows built without a listener show no delete control; it is made
            // visible only inside the listener branch below.
            deleteButton.setVisibility(View.GONE);

            if (listener != null)
            {
                deleteIcon.setImageResource(R.drawable.ic_delete);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onDeleteClick(v, getAdapterPosition());
                    }
                });
                // Row taps are taken from the view with id row_root rather than from itemView
                // itself.
                itemView.findViewById(R.id.row_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onRowClick(v, getAdapterPosition());
                    }
                });
            }
        }
    }
}
