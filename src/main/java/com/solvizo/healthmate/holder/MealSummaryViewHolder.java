/*
 * Shows one diary card for an ActivityEntry: a meal-type icon and title, then one of two bodies.
 * If the entry has items, the card shows its calorie figure with a collapsible list of
 * DetailedRecord rows; if not, it shows a recommendation text. The constructor resolves three
 * macro colors once and wires the buttons, the card container and the nested list to the
 * SelectionListener with this card's adapter position. The expanded flag links the toggle handler
 * and bindWaterItem. The inner FoodAdapter and its row holder read the resolved colors from the
 * enclosing holder and draw each record as a three-segment stacked bar.
 */
package com.solvizo.healthmate.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.text.TextInputUtils;
import app.ui.menu.RecyclerItemClickListener;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressStackValueView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.diary.entry.ActivityEntry;
import com.solvizo.healthmate.diary.entry.DiaryEntry;
import com.solvizo.healthmate.listener.SelectionListener;

import java.util.List;

public class MealSummaryViewHolder extends WaterItemHolder {

    private final Context context;
    /**
     * Set from the entry's active state in bindWaterItem, so a recycled holder does not keep its
     * previous expanded state.
     */
    private boolean expanded;

    /**
     * Resolved against the context's theme in the constructor and reused by every
     * FoodItemViewHolder the inner adapter creates, so rows never look the colors up themselves.
     */
    private final int proteinColor;
    private final int carbColor;
    private final int fatColor;

    private ImageView mealTypeIcon;
    private TitleView mealTypeView;
    private View separatorView;
    private TitleView caloriesView;
    private LabelInputView recommendationView;
    private RecyclerView mealTypeList;
    private ImageView expandCollapse;
    private View caloriesLayout;
    private View recommendationLayout;


    public MealSummaryViewHolder(Context context, View view, final SelectionListener listener) {
        super(view);
        this.context = context;
        proteinColor = ResourcesCompat.getColor(context.getResources(), R.color.color_protein, context.getTheme());
        carbColor = ResourcesCompat.getColor(context.getResources(), R.color.color_carb, context.getTheme());
        fatColor = ResourcesCompat.getColor(context.getResources(), R.color.color_fat, context.getTheme());

        mealTypeIcon = (ImageView) view.findViewById(R.id.meal_type_icon);
        mealTypeView = (TitleView) view.findViewById(R.id.meal_type);
        recommendationView = (LabelInputView) view.findViewById(R.id.recommendation);
        ImageView addFoodButton = (ImageView) view.findViewById(R.id.add_food);
        ImageView optionsButton = (ImageView) view.findViewById(R.id.share);
        caloriesLayout = view.findViewById(R.id.calories_layout);
        recommendationLayout = view.findViewById(R.id.recommendation_layout);
        caloriesView = (TitleView) view.findViewById(R.id.calories);
        mealTypeList = (RecyclerView) view.findViewById(R.id.meal_type_list);
        expandCollapse = (ImageView) view.findViewById(R.id.expand_collapse);
        separatorView = view.findViewById(R.id.separator_1);

        // Branches on the value before the flip and then inverts expanded, so repeated clicks
        // alternate between showing and hiding the list and separator.
        expandCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    expandCollapse.setImageResource(R.drawable.ic_expand_more);
                    mealTypeList.setVisibility(View.GONE);
                    separatorView.setVisibility(View.GONE);
                } else {
                    expandCollapse.setImageResource(R.drawable.ic_expand_less);
                    mealTypeList.setVisibility(View.VISIBLE);
                    separatorView.setVisibility(View.VISIBLE);
                }
                expanded = !expanded;
            }
        });

        addFoodButton.setOnClickListener(new View.OnClickListener() {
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

        // The listener receives the card's outer position first and the tapped row's position in
        // mealTypeList second. getAdapterPosition() is RecyclerView.NO_POSITION (-1) for an
        // unbound holder.
        mealTypeList.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View itemView, int adapterPosition) {
                listener.onRangeSelected(getAdapterPosition(), adapterPosition);
                return true;
            }
        }));

        // The whole container doubles as the toggle, but only while the toggle is visible, which
        // is only for entries with items.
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
        // The entry must be an ActivityEntry or the cast throws ClassCastException.
        ActivityEntry activityEntry = (ActivityEntry) item;
        // getCount() is used directly as a drawable resource id.
        mealTypeIcon.setImageResource(activityEntry.getCount());
        // getMinutes() indexes the food_type string array. It must lie between 0 and the array
        // length minus one, or the lookup throws ArrayIndexOutOfBoundsException.
        mealTypeView.setText(context.getResources().getStringArray(R.array.food_type)[activityEntry.getMinutes()]);
        if (activityEntry.getItems().size() > 0) {
            TextInputUtils.setFormattedFloat(caloriesView, activityEntry.getRatio());
            caloriesLayout.setVisibility(View.VISIBLE);
            recommendationLayout.setVisibility(View.GONE);
            // A new layout manager and adapter replace the old ones on each bind, so a recycled
            // card never shows another entry's rows.
            mealTypeList.setLayoutManager(new LinearLayoutManager(context));
            mealTypeList.setAdapter(new FoodAdapter(activityEntry.getItems()));
            expanded = activityEntry.isActive();
            expandCollapse.setVisibility(View.VISIBLE);
            if (!expanded) {
                expandCollapse.setImageResource(R.drawable.ic_expand_more);
                mealTypeList.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
            } else {
                expandCollapse.setImageResource(R.drawable.ic_expand_less);
                mealTypeList.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // For an empty entry, the label becomes the recommendation text, the toggle is hidden so
        // the container tap does nothing, and the separator stays shown.
        recommendationView.setText(activityEntry.getLabel());
        separatorView.setVisibility(View.VISIBLE);
        expandCollapse.setVisibility(View.GONE);
        caloriesLayout.setVisibility(View.GONE);
        recommendationLayout.setVisibility(View.VISIBLE);
    }


    class FoodAdapter extends RecyclerView.Adapter<FoodAdapter.FoodItemViewHolder> {

        /**
         * Held by reference. Each element is cast to DetailedRecord in onBindViewHolder.
         */
        private List<?> items;

        FoodAdapter(List<?> items) {
            this.items = items;
        }

        @Override
        public FoodItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FoodItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_food_detail_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FoodItemViewHolder holder, int index) {
            DetailedRecord record = (DetailedRecord) items.get(index);
            holder.foodNameView.setText(record.getTitle());
            // A blank subtitle falls back to the placeholder string, so a recycled row never keeps
            // a previous record's brand text.
            if (TextInputUtils.isBlank(record.getSubtitle())) {
                holder.brandNameView.setText(R.string.string_placeholder);
            } else {
                holder.brandNameView.setText(record.getSubtitle());
            }

            // The bar's total is the sum of the three segment values. setMax takes an int, so the
            // fraction is dropped: 12.6 + 30.2 + 8.5 = 51.3 gives a max of 51.
            float weight = record.getCalories()+record.getSpeed()+record.getPace();
            // The details line is the weight value, then a space, then the notes.
            StringBuilder details = new StringBuilder();
            details.append(record.getWeight()).append(" ");
            details.append(record.getNotes());
            holder.foodDetailsView.setText(details);
            // The bar's displayed value comes from getDuration(), separately from the segment
            // total used as the max.
            holder.caloriesBar.setValue(record.getDuration());
            holder.caloriesBar.setMax((int) weight);
            // segments in the same order as the colors: protein, carb, fat
            holder.caloriesBar.setProgress(record.getPace(), record.getSpeed(), record.getCalories());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class FoodItemViewHolder extends RecyclerView.ViewHolder {

            TitleView foodNameView;
            LabelView brandNameView;
            LabelView foodDetailsView;
            ProgressStackValueView caloriesBar;

            FoodItemViewHolder(View itemView) {
                super(itemView);
                foodNameView = (TitleView) itemView.findViewById(R.id.food_name);
                brandNameView = (LabelView) itemView.findViewById(R.id.brand_name);
                foodDetailsView = (LabelView) itemView.findViewById(R.id.food_details);
                caloriesBar = (ProgressStackValueView) itemView.findViewById(R.id.calories);
                // The colors are applied once per row holder rather than on every bind; each
                // setter returns the bar, so the calls chain.
                caloriesBar.setFirstColor(proteinColor).setSecondColor(carbColor).setThirdColor(fatColor);
            }
        }
    }

}
