/*
 * Shows WorkoutRecord items as heart-rate rows with a date and time, the reading, a measuring-type
 * label and a strip of small icons built from the record's chips. The constructor prepares one
 * 12dp icon layout shared by all icons. It also picks the date format mode from
 * DeviceLayoutUtils.getSpanCount, using the list size at that moment; the mode is not recomputed
 * when the list changes later. Binding rebuilds each row's icon strip from scratch.
 */
package com.solvizo.healthmate.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.core.text.ChartFormatter;
import app.core.text.DensityUtils;
import app.core.text.DeviceLayoutUtils;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.WorkoutRecord;
import app.core.common.base.model.ChipItem;

import java.util.List;

public class HeartRateAdapter extends RecyclerView.Adapter<HeartRateAdapter.HeartRateViewHolder> {

    /**
     * A value of 1 selects the long date-time format; any other value selects the short one.
     */
    private final int measuringMode;
    private BaseActivity context;
    private List<WorkoutRecord> pulses;
    private String[] measuringTypes;
    private LinearLayout.LayoutParams itemParams;

    public HeartRateAdapter(BaseActivity context, List<WorkoutRecord> pulses)
    {
        this.context = context;
        this.pulses = pulses;
        measuringTypes = context.getResources().getStringArray(R.array.pulse_measuring_type);
        int margin = DensityUtils.dpToPx(4f, context.getResources());
        // Icons are 12dp square, with 4dp side margins and 8dp top and bottom margins, centered in
        // the strip.
        itemParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(12f, context.getResources()), DensityUtils.dpToPx(12f, context.getResources()));
        itemParams.setMargins(margin, margin * 2, margin, margin * 2);
        itemParams.gravity = Gravity.CENTER;
        measuringMode = DeviceLayoutUtils.getSpanCount(context, pulses.size());
    }

    @Override
    public void onBindViewHolder(HeartRateViewHolder holder, int position)
    {
        WorkoutRecord item = pulses.get(position);

        if (measuringMode == 1)
            holder.dateTime.setText(ChartFormatter.formatLongDateTime(item.getCreatedAt()));
        else
            holder.dateTime.setText(ChartFormatter.formatShortDateTime(item.getCreatedAt()));

        TextInputUtils.setIntText(holder.heartRate, item.getDifficulty());
        // getRounds must be a valid index into the pulse_measuring_type array.
        holder.measuringType.setText(measuringTypes[item.getRounds()]);

        // Icons are cleared before the null check, so a recycled row never keeps the icons of its
        // previous record.
        holder.container.removeAllViews();
        if (item.getSteps() == null)
            return;

        for (ChipItem chip : item.getSteps())
        {
            // The count is checked before each add, so at most four chip icons are added; the tag
            // icon below can make a fifth.
            if (holder.container.getChildCount() > 3)
                break;

            // Each chip with a negative id gets its own icon, looked up by drawable name in this
            // app's package.
            if (chip.getId() < 0)
            {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(context.getResources().getIdentifier(chip.getIconName(), "drawable", context
                        .getPackageName()));
                holder.container.addView(imageView, itemParams);
            }
        }

        // a single tag icon stands for all chips with a non-negative id
        for (ChipItem chip : item.getSteps())
        {
            if (chip.getId() >= 0)
            {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.ic_tag);
                holder.container.addView(imageView, itemParams);
                break;
            }
        }

    }

    @Override
    public int getItemCount()
    {
        return pulses.size();
    }

    @Override
    public HeartRateViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_heart_rate_item, parent, false);
        return new HeartRateViewHolder(view);
    }

    static class HeartRateViewHolder extends RecyclerView.ViewHolder {

        LabelView dateTime;
        TitleView heartRate;
        LabelInputView measuringType;
        /**
         * Holds the chip icons; children are added and removed only in onBindViewHolder.
         */
        LinearLayout container;

        HeartRateViewHolder(View itemView)
        {
            super(itemView);
            dateTime = (LabelView) itemView.findViewById(R.id.date_time);
            heartRate = (TitleView) itemView.findViewById(R.id.heart_rate);
            measuringType = (LabelInputView) itemView.findViewById(R.id.measuring_type);
            container = (LinearLayout) itemView.findViewById(R.id.container1);
        }
    }
}
