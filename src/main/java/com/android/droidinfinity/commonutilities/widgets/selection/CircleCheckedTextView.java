/*
 * Exposes CheckableLabel under this package as a circle-checked text view, passing all three
 * standard view constructors to the base class unchanged.
 */
package com.android.droidinfinity.commonutilities.widgets.selection;

import android.content.Context;
import android.util.AttributeSet;

import app.core.selection.CheckableLabel;

public class CircleCheckedTextView extends CheckableLabel {
    public CircleCheckedTextView(Context context) {
        super(context);
    }

    public CircleCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
