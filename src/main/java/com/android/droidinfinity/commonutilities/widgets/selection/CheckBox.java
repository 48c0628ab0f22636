/*
 * Names TintedCheckBox CheckBox within this package's selection widgets, passing all three
 * standard view constructors to the base class unchanged.
 */
package com.android.droidinfinity.commonutilities.widgets.selection;

import android.content.Context;
import android.util.AttributeSet;

import app.core.selection.TintedCheckBox;

public class CheckBox extends TintedCheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
