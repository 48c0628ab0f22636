// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

import android.graphics.Typeface;

public class PieDataSet {
    protected List<PieEntry> mValues;
    protected String mLabel;
    protected int[] mColors;
    protected boolean mDrawValues;
    protected boolean mHighlightEnabled;
    protected float mValueTextSize;
    protected int mValueTextColor;
    protected Typeface mValueTypeface;

    public PieDataSet(List<PieEntry> yVals, String label) {
        mValues = yVals;
        mLabel = label;
    }

    /** The colours, used in turn. */
    public void setColors(int... colors) {
        // The library copies the colours into its own list; this keeps the caller's array itself,
        // so later edits to it show here.
        mColors = colors;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
    }
}
