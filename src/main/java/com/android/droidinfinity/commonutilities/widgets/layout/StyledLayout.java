/*
 * PickerLayout subclass with a single constructor that forwards context and attributes, so it
 * always needs an AttributeSet.
 */
package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;

import app.core.base.common.widgets.picker.PickerLayout;

public class StyledLayout extends PickerLayout {
    public StyledLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
