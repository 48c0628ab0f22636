/*
 * Shows one diary card for a FoodEntry whose items are ExerciseRecord rows. When the entry has
 * items, the card shows the formatted amount and a nested list; otherwise it shows a
 * recommendation panel. The constructor wires every button and the nested list to the
 * SelectionListener, reporting this card's adapter position so the host can tell which card was
 * touched. The expanded flag is shared by the toggle's click handler and bindWaterItem, which
 * together keep the icon, the nested list and the separator in step. The inner ActivityAdapter
 * renders each record as a name, an integer count and an hours-and-minutes time.
 */
package com.solvizo.healthmate.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.text.TextInputUtils;
import app.ui.menu.RecyclerItemClickListener;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.diary.entry.DiaryEntry;
import com.solvizo.healthmate.diary.entry.FoodEntry;
import com.solvizo.healthmate.listener.SelectionListener;

import java.util.List;
import java.util.Locale;

public class ActivitySummaryViewHolder extends WaterItemHolder {

    private final Context context;
    /**
     * True while the nested list and separator are shown. The toggle flips it after updating the
     * views, and bindWaterItem reads it to pick the initial look.
     */
    private boolean expanded;

    private View separatorView;
    private TitleView caloriesView;
    private RecyclerView activityList;
    private ImageView expandCollapse;
    private View caloriesLayout;
    private View recommendationLayout;


    public ActivitySummaryViewHolder(Context context, View view, final SelectionListener listener) {
        super(view);
        this.context = context;
        ImageView addActivityButton = (ImageView) view.findViewById(R.id.add_activity);
        ImageView optionsButton = (ImageView) view.findViewById(R.id.share);
        caloriesLayout = view.findViewById(R.id.calories_layout);
        recommendationLayout = view.findViewById(R.id.recommendation_layout);
        caloriesView = (TitleView) view.findViewById(R.id.calories);
        activityList = (RecyclerView) view.findViewById(R.id.activity_list);
        expandCollapse = (ImageView) view.findViewById(R.id.expand_collapse);
        separatorView = view.findViewById(R.id.separator_1);

        // Reports two positions: first this card's position in the outer list, then the tapped
        // row's position inside activityList. getAdapterPosition() returns
        // RecyclerView.NO_POSITION (-1) when the holder is not bound to a position.
        activityList.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View itemView, int adapterPosition) {
                listener.onRangeSelected(getAdapterPosition(), adapterPosition);
                return true;
            }
        }));

        addActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemMoved(getAdapterPosition());
            }
        });

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemRemoved(getAdapterPosition());
            }
        });

        recommendationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(getAdapterPosition());
            }
        });

        expandCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the value before the flip, so a collapsed card expands and an
                // expanded one collapses. expanded is updated last so the next click reverses it.
                if (expanded) {
                    expandCollapse.setImageResource(R.drawable.ic_expand_more);
                    activityList.setVisibility(View.GONE);
                    separatorView.setVisibility(View.GONE);
                } else {
                    expandCollapse.setImageResource(R.drawable.ic_expand_less);
                    activityList.setVisibility(View.VISIBLE);
                    separatorView.setVisibility(View.VISIBLE);
                }
                expanded = !expanded;
            }
        });

        // Tapping the card's container acts like the toggle, but only while the toggle is visible.
        // bindWaterItem shows the toggle only for entries with items, so taps on empty cards are
        // ignored.
        View container1 = view.findViewById(R.id.container1);
        container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandCollapse.getVisibility() == View.VISIBLE) {
                    expandCollapse.performClick();
                }
            }
        });
    }

    @Override
    public void bindWaterItem(DiaryEntry item) {
        // The entry must be a FoodEntry or the cast throws ClassCastException. A fresh layout
        // manager and adapter are attached on every bind, so the nested list reflects the current
        // entry's items.
        FoodEntry foodEntry = (FoodEntry) item;
        if (foodEntry.getItems().size() > 0) {
            caloriesLayout.setVisibility(View.VISIBLE);
            recommendationLayout.setVisibility(View.GONE);
            activityList.setLayoutManager(new LinearLayoutManager(context));
            activityList.setAdapter(new ActivityAdapter(foodEntry.getItems()));

            TextInputUtils.setFormattedFloat(caloriesView, foodEntry.getAmount());

            // A flagged entry opens expanded. An unflagged entry does not reset the flag, so the
            // holder keeps whatever expanded value it last had, either from an earlier bind or
            // from a toggle click.
            if (foodEntry.isFlagged()) {
                expanded = true;
            }
            expandCollapse.setVisibility(View.VISIBLE);
            if (!expanded) {
                expandCollapse.setImageResource(R.drawable.ic_expand_more);
                activityList.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
            } else {
                expandCollapse.setImageResource(R.drawable.ic_expand_less);
                activityList.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // For an empty entry, the toggle is hidden, which also disables the container tap, and the
        // separator stays visible above the recommendation panel.
        separatorView.setVisibility(View.VISIBLE);
        expandCollapse.setVisibility(View.GONE);
        caloriesLayout.setVisibility(View.GONE);
        recommendationLayout.setVisibility(View.VISIBLE);
    }


    class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityItemViewHolder> {

        /**
         * Holds the caller's list by reference. Every element must be an ExerciseRecord, because
         * onBindViewHolder casts each one.
         */
        private List<?> items;

        ActivityAdapter(List<?> items) {
            this.items = items;
        }

        @Override
        public ActivityItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActivityItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_activity_detail_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ActivityItemViewHolder holder, int index) {
            ExerciseRecord record = (ExerciseRecord) items.get(index);
            holder.nameView.setText(record.getTitle());
            // getSets() fills the calories-burned view as a whole number.
            TextInputUtils.setIntText(holder.caloriesBurnedView, record.getSets());
            // getRepeats() is split by 60 into hours and a remainder, each padded to two digits:
            // 135 gives 2 and 15, shown as "02 : 15". A zero or negative value shows the all-day
            // label instead.
            if (record.getRepeats() > 0) {
                int hours = record.getRepeats()/60;
                int minutes = record.getRepeats()%60;
                holder.timeView.setText(String.format(Locale.getDefault(), "%02d",hours)
                        +" : "+String.format(Locale.getDefault(), "%02d",minutes));
            } else {
                holder.timeView.setText(R.string.label_all_day);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ActivityItemViewHolder extends RecyclerView.ViewHolder {

            TitleView nameView;
            TitleView caloriesBurnedView;
            LabelInputView timeView;

            ActivityItemViewHolder(View itemView) {
                super(itemView);
                nameView = (TitleView) itemView.findViewById(R.id.activity_name);
                timeView = (LabelInputView) itemView.findViewById(R.id.time_performed);
                caloriesBurnedView = (TitleView) itemView.findViewById(R.id.calories_burned);
            }
        }
    }

}
