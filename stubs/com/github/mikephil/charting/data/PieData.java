// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

/** A pie chart holds exactly one data set. */
public class PieData {
    protected PieDataSet mDataSet;
    protected IValueFormatter mValueFormatter;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }
}
