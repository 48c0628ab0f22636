// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

/** What every data set offers (only the setters the app calls). */
public interface IDataSet<T extends Entry> {
    void setDrawValues(boolean enabled);

    void setHighlightEnabled(boolean enabled);

    void setValueTextSize(float size);

    void setValueTextColor(int color);

    void setValueTypeface(Typeface tf);
}
