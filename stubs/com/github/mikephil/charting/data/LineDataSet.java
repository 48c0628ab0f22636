// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** A line: circles at the points, an optional dash pattern and a filled area under it. */
public class LineDataSet implements ILineDataSet {
    protected List<Entry> mValues;
    protected String mLabel;
    protected int mColor;
    protected boolean mDrawValues;
    protected boolean mHighlightEnabled;
    protected float mValueTextSize;
    protected int mValueTextColor;
    protected Typeface mValueTypeface;
    protected float mLineWidth;
    protected int mFillColor;
    protected boolean mDrawFilled;
    protected int mHighLightColor;
    protected boolean mDrawHorizontalHighlightIndicator;
    protected boolean mDrawCircles;
    protected boolean mDrawCircleHole;
    protected float mCircleRadius;
    protected int mCircleColor;
    protected int mCircleColorHole;
    protected float[] mDashPattern;

    public LineDataSet(List<Entry> yVals, String label) {
        mValues = yVals;
        mLabel = label;
    }

    public void setColor(int color) {
        mColor = color;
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

    /**
     * The library clamps the width to a small range and converts it from dp to pixels; this stub
     * keeps the raw value with no bounds.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    /**
     * The library converts the radius from dp and ignores radii below 1; here any value is kept as
     * given.
     */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    /** Stores the dash pattern (line length, gap length, phase). */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        // The library builds a dash path effect from these values; this stub only keeps them in an
        // array in this order.
        mDashPattern = new float[] {lineLength, spaceLength, phase};
    }
}
