// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    protected CharSequence mCenterText;
    protected int mCenterTextColor;
    protected float mCenterTextSize;
    protected Typeface mCenterTextTypeface;
    protected int mHoleColor;
    protected float mHoleRadiusPercent;
    protected boolean mDrawCenterText;
    protected boolean mDrawEntryLabels;
    protected boolean mDrawHole;
    protected boolean mUsePercentValues;
    protected boolean mRotateEnabled;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    /**
     * Keeps the size as given, whereas MPAndroidChart converts it from dp to pixels and sets it on
     * its center-text paint.
     */
    public void setCenterTextSize(float sizeDp) {
        mCenterTextSize = sizeDp;
    }

    public void setCenterTextTypeface(Typeface t) {
        mCenterTextTypeface = t;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }
}
