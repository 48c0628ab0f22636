/*
 * Renames NumberPicker for this package; the three constructors forward their arguments to the
 * superclass unchanged and add no state or behaviour.
 */
package com.android.droidinfinity.commonutilities.widgets.advanced;

import android.content.Context;
import android.util.AttributeSet;

import app.core.tips.ui.NumberPicker;

public class NumberButton extends NumberPicker {
    public NumberButton(Context context) {
        super(context);
    }

    public NumberButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NumberButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
