/*
 * Shows DetailedRecord items as food rows in one of two layouts, chosen by the searchMode flag
 * that is fixed at construction. In search mode, each row shows a title, a details line and one
 * number, and an optional FoodActionListener gets delete taps. Otherwise, each row shows a title,
 * a brand line, details and a stacked three-color progress view built from three of the record's
 * values. The flag decides which layout onCreateViewHolder inflates, which views the holder looks
 * up and which branch onBindViewHolder runs, so all three must agree.
 */
package com.solvizo.healthmate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressStackValueView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.DetailedRecord;

import java.util.ArrayList;

public class FoodAdapter extends RecyclerView.Adapter<FoodAdapter.FoodViewHolder> {

    /**
     * Null when built through the three-argument constructor; search rows then keep their delete
     * button hidden.
     */
    private FoodActionListener actionListener;
    private ArrayList<DetailedRecord> foods;
    private boolean searchMode;
    /**
     * The three colors are loaded only when searchMode is false, because only the detail layout
     * draws the progress view; in search mode they stay 0.
     */
    private int fatColor;
    private int carbColor;
    private int proteinColor;

    public interface FoodActionListener {

        void onDeleteClick(View v, int position);

    }

    public FoodAdapter(Context context, ArrayList<DetailedRecord> foods, boolean searchMode)
    {
        this(context,  foods, searchMode, null);
    }

    public FoodAdapter(Context context, ArrayList<DetailedRecord> foods, boolean searchMode, FoodActionListener actionListener)
    {
        this.searchMode = searchMode;
        this.foods = foods;
        if (!searchMode)
        {
            this.fatColor = ResourcesCompat.getColor(context.getResources(), R.color.color_fat, context.getTheme());
            this.carbColor = ResourcesCompat.getColor(context.getResources(), R.color.color_carb, context.getTheme());
            this.proteinColor = ResourcesCompat.getColor(context.getResources(), R.color.color_protein, context.getTheme());
        }
        this.actionListener = actionListener;
    }

    @Override
    public void onBindViewHolder(FoodViewHolder holder, int position)
    {
        DetailedRecord diary = foods.get(position);

        holder.foodName.setText(diary.getTitle());

        if (searchMode)
        {
            // A blank subtitle is left out together with its comma: weight 100, notes "g" and
            // subtitle "X" give "X, 100 g", while a blank subtitle gives "100 g".
            if (TextInputUtils.isBlank(diary.getSubtitle()))
                holder.foodDetails.setText(new StringBuilder().append(diary.getWeight()).append(" ").append(diary.getNotes()).toString());
            else
                holder.foodDetails.setText(new StringBuilder().append(diary.getSubtitle()).append(", ").append(diary.getWeight()).append(" ").append(diary.getNotes()).toString());

            TextInputUtils.setFormattedFloat(holder.calories, diary.getDuration());
        }
        else
        {
            // A blank subtitle shows the placeholder string, so the brand line is never left
            // empty.
            if (TextInputUtils.isBlank(diary.getSubtitle()))
                holder.brandName.setText(R.string.string_placeholder);
            else
                holder.brandName.setText(diary.getSubtitle());

            // The bar total is the sum of the three values and is truncated to an int when passed
            // on, e.g. 10.6 + 20.7 + 5.2 = 36.5 gives a total of 36.
            float total = diary.getCalories() + diary.getSpeed() + diary.getPace();
            holder.foodDetails.setText(new StringBuilder().append(diary.getWeight()).append(" ").append(diary.getNotes()).toString());
            // Colors are reapplied on every bind. The values below are passed in the order pace,
            // speed, calories, matching the first (protein), second (carb) and third (fat) colors
            // set here.
            holder.progressBar.setFirstColor(proteinColor).setSecondColor(carbColor).setThirdColor(fatColor);
            // The bar label shows getDuration, the same value that search rows put in their number
            // column.
            holder.progressBar.setLabelValue(diary.getDuration());
            holder.progressBar.setTotal((int) total);
            holder.progressBar.setValues(diary.getPace(), diary.getSpeed(), diary.getCalories());
        }
    }

    @Override
    public int getItemCount()
    {
        return foods.size();
    }

    @Override
    public FoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater;

        if (searchMode)
        {
            inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_search_food_item, parent, false);
            // Both branches pass searchMode on, so the holder looks up only views that exist in
            // the layout just inflated.
            return new FoodViewHolder(view, searchMode, actionListener);
        }
        else
        {
            inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_food_detail_item, parent, false);
            return new FoodViewHolder(view, searchMode, actionListener);
        }
    }

    static class FoodViewHolder extends RecyclerView.ViewHolder {

        TitleView foodName;
        LabelView brandName;
        LabelView foodDetails;
        TitleView calories;
        View deleteButton;
        ProgressStackValueView progressBar;

        FoodViewHolder(View itemView, boolean isSearch, final FoodActionListener listener)
        {
            super(itemView);
            foodName = (TitleView) itemView.findViewById(R.id.food_name);
            brandName = (LabelView) itemView.findViewById(R.id.brand_name);
            foodDetails = (LabelView) itemView.findViewById(R.id.food_details);
            // Only search rows have a calories text and a delete button; in the other mode those
            // fields stay null and onBindViewHolder never reads them.
            if (isSearch)
            {
                calories = (TitleView) itemView.findViewById(R.id.calories);
                deleteButton = itemView.findViewById(R.id.delete_food);
                deleteButton.setVisibility(View.GONE);
                if (listener != null)
                {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            listener.onDeleteClick(v, getAdapterPosition());
                        }
                    });
                }
            }
            else
            {
                // The detail layout uses the calories id for the progress view, so the same id
                // maps to a different widget type in each mode.
                progressBar = (ProgressStackValueView) itemView.findViewById(R.id.calories);
            }
        }
    }
}
