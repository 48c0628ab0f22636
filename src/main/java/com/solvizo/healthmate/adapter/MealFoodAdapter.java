/*
 * Shows a list of food entries for a meal, one row per DetailedRecord. Each row gets the title as
 * the food name and a details line built from the subtitle, weight and notes. The formatted value
 * of getDuration goes into the calories view. The adapter keeps the caller's list by reference, so
 * later changes to it show up once the adapter is notified.
 */
package com.solvizo.healthmate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.DetailedRecord;

import java.util.List;

class MealFoodAdapter extends RecyclerView.Adapter<MealFoodAdapter.MealFoodViewHolder> {

    private List<DetailedRecord> foods;

    MealFoodAdapter(List<DetailedRecord> foods) {
        this.foods = foods;
    }

    @Override
    public MealFoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_meal_food_item, parent, false);
        return new MealFoodViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MealFoodViewHolder holder, int position) {
        DetailedRecord food = foods.get(position);
        holder.foodName.setText(food.getTitle());
        // A blank subtitle drops the leading "subtitle, " part. For example, weight 200 with notes
        // "g" shows "200 g", or "Brown, 200 g" when the subtitle is "Brown".
        if (TextInputUtils.isBlank(food.getSubtitle())) {
            holder.details.setText(food.getWeight() + " " + food.getNotes());
        } else {
            holder.details.setText(food.getSubtitle() + ", " + food.getWeight() + " " + food.getNotes());
        }
        // Calories are read from getDuration, not from a calorie getter, and written through the
        // shared float formatter.
        TextInputUtils.setFormattedFloat(holder.calories, food.getDuration());
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    static class MealFoodViewHolder extends RecyclerView.ViewHolder {
        TitleView foodName;
        LabelView details;
        TitleView calories;

        MealFoodViewHolder(View itemView) {
            super(itemView);
            // The casts assume the row layout uses TitleView and LabelView for these ids; a
            // different widget type in the layout fails here with a ClassCastException.
            foodName = (TitleView) itemView.findViewById(R.id.food_name);
            LabelView brandName = (LabelView) itemView.findViewById(R.id.brand_name);
            details = (LabelView) itemView.findViewById(R.id.food_details);
            calories = (TitleView) itemView.findViewById(R.id.calories);
        }
    }
}
