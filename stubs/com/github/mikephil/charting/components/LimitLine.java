// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** A horizontal (or vertical) reference line at a value, with a label. */
public class LimitLine {
    /** Where the label sits relative to the line (only the constant the app uses). */
    public enum LimitLabelPosition {
        RIGHT_BOTTOM
    }

    protected float mLimit;
    protected String mLabel;
    protected int mLineColor;
    protected LimitLabelPosition mLabelPosition;
    protected float mTextSize;
    protected int mTextColor;
    protected Typeface mTypeface;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setLabelPosition(LimitLabelPosition pos) {
        mLabelPosition = pos;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTypeface(Typeface tf) {
        mTypeface = tf;
    }
}
