// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** Legend settings; nothing is drawn. Enums carry only the constants the app uses. */
public class Legend {
    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public enum LegendHorizontalAlignment {
        LEFT, RIGHT
    }

    public enum LegendVerticalAlignment {
        CENTER, BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    protected LegendForm mShape;
    protected LegendHorizontalAlignment mHorizontalAlignment;
    protected LegendVerticalAlignment mVerticalAlignment;
    protected LegendOrientation mOrientation;
    protected boolean mDrawInside;
    protected boolean mWordWrapEnabled;
    protected float mFormSize;
    protected float mFormToTextSpace;
    protected float mXEntrySpace;
    protected float mYEntrySpace;
    /**
     * Starts false here, while MPAndroidChart components start enabled. Nothing in this class
     * reads it.
     */
    protected boolean mEnabled;
    protected float mTextSize;
    protected int mTextColor;
    protected Typeface mTypeface;

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setFormToTextSpace(float space) {
        mFormToTextSpace = space;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Stores the size unchanged, whereas MPAndroidChart clamps it to 6–24 and converts it from dp
     * to pixels.
     */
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
