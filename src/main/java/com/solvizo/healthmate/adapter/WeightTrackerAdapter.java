/*
 * Binds a list of weight entries to RecyclerView rows. Each row shows the entry's date, its weight
 * in the chosen display unit, BMI, body fat percentage, up to five tag icons and a gain or loss
 * arrow. The constructor loads the unit labels and builds one icon LayoutParams object that every
 * tag icon in every row shares. onCreateViewHolder inflates a row, and the holder looks up its
 * views once. onBindViewHolder then rewrites every field on each bind, so a recycled row never
 * keeps values from an earlier entry.
 */
package com.solvizo.healthmate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.core.common.base.model.ChipItem;
import app.core.text.AppThemeUtils;
import app.core.text.ChartFormatter;
import app.core.text.DensityUtils;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.util.UnitConverter;

import java.util.List;

public class WeightTrackerAdapter extends RecyclerView.Adapter<WeightTrackerAdapter.WeightViewHolder> {

    private BaseActivity activity;
    private List<MealEntry2> weights;
    /**
     * Display unit index. 0 is the kilogram side, since a mismatched entry is converted with
     * lbToKg when it is 0, and any other value takes kgToLb. It also indexes weightUnits, so it
     * must lie within that array.
     */
    private int unitType;
    private String[] weightUnits;
    /**
     * Icons are 12dp square, with 4dp side margins and 8dp top and bottom margins. The same
     * instance is passed to every addView, so changing it changes all tag icons.
     */
    private LinearLayout.LayoutParams iconParams;

    public WeightTrackerAdapter(BaseActivity baseActivity, List<MealEntry2> weights, int unitType) {
        activity = baseActivity;
        this.weights = weights;
        weightUnits = baseActivity.getResources().getStringArray(R.array.weight_unit);
        this.unitType = unitType;
        int margin = DensityUtils.dpToPx(4.0F, baseActivity.getResources());
        iconParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(12.0F, baseActivity.getResources()),
                DensityUtils.dpToPx(12.0F, baseActivity.getResources())
        );
        iconParams.setMargins(margin, margin * 2, margin, margin * 2);
        iconParams.gravity = Gravity.CENTER;
    }

    @Override
    public void onBindViewHolder(WeightViewHolder holder, int position) {
        MealEntry2 _weight = weights.get(position);
        holder.dateTime.setText(ChartFormatter.formatDateTime(_weight.getDuration()));
        // An entry whose stored unit (getServings) matches unitType shows getCalories unchanged;
        // otherwise the value is converted. For example, with unitType 1 and an entry stored in
        // unit 0, the row shows kgToLb(getCalories()).
        float weight = _weight.getServings() != unitType ?
                (unitType == 0 ? UnitConverter.lbToKg(_weight.getCalories()) :
                        UnitConverter.kgToLb(_weight.getCalories())) : _weight.getCalories();
        TextInputUtils.setFormattedFloat(holder.weightView, weight);
        holder.weightUnitView.setText(weightUnits[unitType]);
        TextInputUtils.setFormattedFloat(holder.bmiView, _weight.getSodium());
        TextInputUtils.setFormattedFloat(holder.fatMassView, _weight.getProtein());
        // Reads back the formatted number and appends the percent sign, so the sign is added after
        // formatting.
        holder.fatMassView.setText(holder.fatMassView.getText() + " %");

        // Clears icons left over from the entry this recycled row showed before.
        holder.tagContainer.removeAllViews();
        if (_weight.getItems() != null) {
            for (ChipItem _tag : _weight.getItems()) {
                // This check runs before each add, so this loop stops at four icons; the generic
                // tag below can still add a fifth.
                if (holder.tagContainer.getChildCount() > 3) {
                    break;
                }
                if (_tag.getType() < 0) {
                    ImageView tagView = new ImageView(activity);
                    // The icon drawable is looked up by name in this app's package each time a row
                    // is bound.
                    tagView.setImageResource(activity.getResources().getIdentifier(_tag.getIconName(), "drawable", activity.getPackageName()));
                    holder.tagContainer.addView(tagView, iconParams);
                }
            }
            // One generic tag icon stands for all tags without their own icon
            for (ChipItem _tag : _weight.getItems()) {
                if (_tag.getType() < 0) {
                    continue;
                }
                ImageView tagView = new ImageView(activity);
                tagView.setImageResource(R.drawable.ic_tag);
                holder.tagContainer.addView(tagView, iconParams);
                break;
            }
        }
        // Reset to visible first, because a recycled row may have been hidden by an earlier bind.
        holder.changeDirection.setVisibility(View.VISIBLE);
        // The arrow shows only when getFat is positive. getFat holds the previous record's weight
        // in the same unit. Lower means loss, higher means gain, and equal hides the arrow.
        if (_weight.getFat() > 0) {

            if (_weight.getCalories() < _weight.getFat()) {
                holder.changeDirection.setImageResource(R.drawable.ic_weight_loss);
                holder.changeDirection.setColorFilter(AppThemeUtils.getResourceColor(activity, R.color.color_ideal));
            } else if (_weight.getCalories() > _weight.getFat()) {
                holder.changeDirection.setImageResource(R.drawable.ic_weight_gain);
                holder.changeDirection.setColorFilter(AppThemeUtils.getResourceColor(activity, R.color.color_high));
            } else {
                holder.changeDirection.setVisibility(View.GONE);
            }
        } else {
            holder.changeDirection.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // The stored list reference is read directly, so changes to it reach the rows only after
        // the adapter is notified.
        return weights.size();
    }

    @Override
    public WeightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_weight_tracker_item, parent, false);
        return new WeightViewHolder(v, activity);
    }

    static class WeightViewHolder extends RecyclerView.ViewHolder {
        @SuppressLint("WrongViewCast")
        WeightViewHolder(View itemView, Context baseActivity) {
            super(itemView);
            dateTime = itemView.findViewById(R.id.date_time);
            weightView = itemView.findViewById(R.id.weight);
            weightUnitView = itemView.findViewById(R.id.weight_unit);
            bmiView = itemView.findViewById(R.id.bmi);
            fatMassView = itemView.findViewById(R.id.fat_mass);

            tagContainer = itemView.findViewById(R.id.container1);
            changeDirection = itemView.findViewById(R.id.change_direction);
            // The body fat label never changes, so it is set once per holder here instead of on
            // every bind.
            fatMassView.setLabel(baseActivity.getString(R.string.label_body_fat) + " " + baseActivity.getString(R.string.label_percentage_1));
        }

        LabelView dateTime, weightUnitView;
        TitleView weightView;
        LabelInputView bmiView;
        LabelInputView fatMassView;

        LinearLayout tagContainer;
        ImageView changeDirection;
    }
}
