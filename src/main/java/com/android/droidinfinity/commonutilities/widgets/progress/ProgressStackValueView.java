/*
 * Adapts ProgressStackValueView2 to this package's method names: setTotal and setMax both forward
 * to setRange, setStackValues and setProgress forward the same three values to setValues, and
 * setLabelValue forwards to setValue.
 */
package com.android.droidinfinity.commonutilities.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;

import app.progress.view.ProgressStackValueView2;

public class ProgressStackValueView extends ProgressStackValueView2 {
    public ProgressStackValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotal(float total) {
        setRange(total);
    }

    public void setMax(int max) {
        setRange(max);
    }

    public void setStackValues(float value1, float value2, float value3) {
        setValues(value1, value2, value3);
    }

    public void setProgress(float value1, float value2, float value3) {
        setValues(value1, value2, value3);
    }

    public void setLabelValue(float value) {
        setValue(value);
    }
}
