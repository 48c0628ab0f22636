/*
 * Shows a SleepEntry as a summary card: an arc plus five labelled numbers. The arc's maximum is
 * the entry's duration in minutes and its progress is the bedtime value. The only click handler,
 * on the more-details button, reports the card's adapter position to the SelectionListener through
 * onItemMoved.
 */
package com.solvizo.healthmate.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.core.text.AppThemeUtils;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.progress.ArcProgressView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.entry.DiaryEntry;
import com.solvizo.healthmate.diary.entry.SleepEntry;
import com.solvizo.healthmate.listener.SelectionListener;

public class CaloriesSummaryViewHolder extends WaterItemHolder {

    private final Context context;

    private ArcProgressView caloriesArc;

    private LabelInputView gainedView;
    private LabelInputView burnedView;
    private LabelInputView proteinView;
    private LabelInputView carbView;
    private LabelInputView fatView;


    public CaloriesSummaryViewHolder(Context context, View view, final SelectionListener listener) {
        super(view);
        this.context = context;

        caloriesArc = (ArcProgressView) view.findViewById(R.id.calories);
        gainedView = (LabelInputView) view.findViewById(R.id.gained);
        burnedView = (LabelInputView) view.findViewById(R.id.burned);
        fatView = (LabelInputView) view.findViewById(R.id.fat);
        carbView = (LabelInputView) view.findViewById(R.id.carb);
        proteinView = (LabelInputView) view.findViewById(R.id.protein);
        ImageView moreDetailsButton = (ImageView) view.findViewById(R.id.more_details);

        moreDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemMoved(getAdapterPosition());
            }
        });
    }

    @Override
    public void bindWaterItem(DiaryEntry item) {
        // The entry must be a SleepEntry or the cast throws ClassCastException. The arc color is
        // taken from AppThemeUtils.getIconColor on every bind.
        SleepEntry sleepEntry = (SleepEntry) item;

        caloriesArc.setMax((float) sleepEntry.getDurationMinutes());
        int iconColor = AppThemeUtils.getIconColor(context);
        caloriesArc.setArcColor(iconColor);
        caloriesArc.setProgress(sleepEntry.getBedtime());

        TextInputUtils.setFormattedFloat(gainedView, sleepEntry.getBedtime());
        TextInputUtils.setFormattedFloat(burnedView, sleepEntry.getWakeTime());
        TextInputUtils.setFormattedFloat(fatView, sleepEntry.getWeight());
        TextInputUtils.setFormattedFloat(carbView, sleepEntry.getBodyFat());
        TextInputUtils.setFormattedFloat(proteinView, sleepEntry.getMuscle());

        // Each of the three values is formatted first and then read back, so the unit string can
        // be appended after a space. Reversing the order would let the formatting overwrite the
        // unit.
        fatView.setText(fatView.getText()+" "+context.getString(R.string.label_macro_unit));
        carbView.setText(carbView.getText()+" "+context.getString(R.string.label_macro_unit));
        proteinView.setText(proteinView.getText()+" "+context.getString(R.string.label_macro_unit));

        // The arc label is set through post, so it runs from the view's message queue after the
        // current bind returns rather than during it.
        caloriesArc.post(new Runnable() {

            @Override
            public void run() {
                caloriesArc.setLabel(context.getString(R.string.label_left));
            }
        });

    }

}
