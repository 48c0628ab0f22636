/*
 * Binds a heart-rate row that shows either a measured value or, when the entry holds no
 * measurement, a placeholder view. Taps go to a ValueListener with the row position.
 */
package com.solvizo.healthmate.holder;

import android.view.View;

import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.entry.DiaryItem;
import com.solvizo.healthmate.diary.entry.PhotoEntry;
import com.solvizo.healthmate.listener.ValueListener;

import app.core.text.TextInputUtils;

public class HeartRateHolder extends ItemHolder {
    private TitleView heartRateView;
    private View measurementContainer;
    private View noMeasurementView;

    public HeartRateHolder(View view, final ValueListener listener) {
        super(view);
        heartRateView = (TitleView) view.findViewById(R.id.heart_rate);
        measurementContainer = (View) view.findViewById(R.id.container1);
        noMeasurementView = (View) view.findViewById(R.id.no_measurement);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onValueChanged(getAdapterPosition());
            }
        });
    }


    @Override
    public void bindItem(DiaryItem item) {
        PhotoEntry entry = (PhotoEntry) item;
        // Both branches set the visibility of both views because holders are recycled; setting
        // only one side would leave a previous row's state showing. In the null branch
        // heartRateView keeps its old text, but its container is hidden.
        if (entry.getEntry() != null) {
            measurementContainer.setVisibility(View.VISIBLE);
            noMeasurementView.setVisibility(View.GONE);
            TextInputUtils.setIntText(heartRateView, entry.getEntry().getHeartRate());
        } else {
            measurementContainer.setVisibility(View.GONE);
            noMeasurementView.setVisibility(View.VISIBLE);
        }
    }
}
