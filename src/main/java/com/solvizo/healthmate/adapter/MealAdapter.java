/*
 * Shows DiaryDay items as collapsible meal cards, each with a title, a calorie total and a nested
 * list of its entries, plus delete, tap and expand/collapse controls. The adapter owns an
 * identity-keyed set of collapsed days and passes that same set to every holder. The holder's
 * toggle writes to the set, and onBindViewHolder reads it to restore each card's state. Clicks on
 * the card, taps inside the nested list and clicks on the delete icon go to the
 * OnMealClickListener with the holder's adapter position.
 */
package com.solvizo.healthmate.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.entry.DiaryDay;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class MealAdapter extends RecyclerView.Adapter<MealAdapter.MealViewHolder> {

    private final Context context;
    private OnMealClickListener listener;
    private List<DiaryDay> meals;
    /**
     * Keyed by object identity, not equals, so a day counts as collapsed only while the list holds
     * the very same DiaryDay instance; a reloaded but equal day shows as expanded again.
     */
    private final Set<DiaryDay> collapsedDays = Collections.newSetFromMap(new IdentityHashMap<DiaryDay, Boolean>());

    public MealAdapter(Context context, List<DiaryDay> meals, OnMealClickListener listener)
    {
        this.context = context;
        this.meals = meals;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MealViewHolder holder, int position)
    {
        DiaryDay day = meals.get(position);

        holder.mealName.setText(day.getTitle());
        TextInputUtils.setFormattedFloat(holder.calories, day.getAmount());
        // A new nested adapter is built on every bind for the day's entries, replacing whatever
        // the recycled holder showed before.
        MealFoodAdapter adapter = new MealFoodAdapter(day.getEntries());
        holder.mealTypeList.setAdapter(adapter);

        // The expanded flag is restored from the state recorded for the day bound here, so a
        // recycled holder does not carry over the state of the row it showed before.
        holder.day = day;
        holder.expanded = !collapsedDays.contains(day);
        if (!holder.expanded)
        {
            holder.expandIcon.setImageResource(R.drawable.ic_expand_more);
            holder.mealTypeList.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        }
        else
        {
            holder.expandIcon.setImageResource(R.drawable.ic_expand_less);
            holder.mealTypeList.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        return meals.size();
    }

    @Override
    public MealViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_created_meal_item, parent, false);
        return new MealViewHolder(view, context, listener, collapsedDays);
    }

    static class MealViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mealTypeList;
        private TitleView mealName;
        private TitleView calories;
        private View separator;
        /**
         * Starts true, matching the default for a day missing from collapsedDays; onBindViewHolder
         * overwrites it on every bind.
         */
        private boolean expanded = true;
        /**
         * Set in onBindViewHolder; null until the holder's first bind.
         */
        private DiaryDay day;
        private final Set<DiaryDay> collapsedDays;

        private ImageView deleteIcon, expandIcon;

        MealViewHolder(final View itemView, final Context context, final OnMealClickListener listener, final Set<DiaryDay> collapsedDays)
        {
            super(itemView);
            this.collapsedDays = collapsedDays;
            mealName = (TitleView) itemView.findViewById(R.id.meal_name);
            mealTypeList = (RecyclerView) itemView.findViewById(R.id.meal_type_list);
            calories = (TitleView) itemView.findViewById(R.id.calories);
            separator = itemView.findViewById(R.id.separator_1);
            deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
            expandIcon = (ImageView) itemView.findViewById(R.id.expand_collapse);

            // setHasFixedSize tells the nested list that its size does not depend on its adapter
            // contents; the default LinearLayoutManager lays entries out vertically.
            mealTypeList.setHasFixedSize(true);
            mealTypeList.setLayoutManager(new LinearLayoutManager(context));

            // Card, nested-list and delete clicks are wired only when a listener is given; without
            // one, the expand toggle is the only control that responds.
            if (listener != null)
            {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onMealClick(v, getAdapterPosition());
                    }
                });

                // Taps inside the nested list become clicks on the list itself: the detector below
                // reports a single tap up, and the touch listener then calls performClick, which
                // runs this handler.
                mealTypeList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onMealClick(v, getAdapterPosition());
                    }
                });
                final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e)
                    {
                        return true;
                    }
                });
                mealTypeList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
                    {
                        // Returning false means the list never intercepts, so the nested rows
                        // still get every touch event; the tap detector only watches them.
                        if (tapDetector.onTouchEvent(e))
                        {
                            rv.performClick();
                        }
                        return false;
                    }
                });

                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onDeleteClick(v, getAdapterPosition());
                    }
                });
            }

            // The toggle is wired whether or not a listener exists. It changes views inside this
            // holder and records the bound day's state, but never notifies the adapter.
            expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The views are switched first, based on the old flag. The flag then flips,
                    // and the set is updated from the new value: collapsing adds the day,
                    // expanding removes it.
                    if (expanded)
                    {
                        expandIcon.setImageResource(R.drawable.ic_expand_more);
                        mealTypeList.setVisibility(View.GONE);
                        separator.setVisibility(View.GONE);
                    }
                    else
                    {
                        expandIcon.setImageResource(R.drawable.ic_expand_less);
                        mealTypeList.setVisibility(View.VISIBLE);
                        separator.setVisibility(View.VISIBLE);
                    }
                    expanded = !expanded;
                    if (expanded)
                    {
                        collapsedDays.remove(day);
                    }
                    else
                    {
                        collapsedDays.add(day);
                    }
                }
            });
        }
    }

    /**
     * onMealClick comes from the card, the nested list or a tap inside it; onDeleteClick comes
     * from the delete icon. Both receive the adapter position, not the DiaryDay.
     */
    public interface OnMealClickListener {

        void onDeleteClick(View v, int position);

        void onMealClick(View v, int position);
    }
}
