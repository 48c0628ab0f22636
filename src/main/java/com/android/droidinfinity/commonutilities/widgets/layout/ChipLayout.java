/*
 * Subclass of app.core.picker.ChipLayout that only forwards two constructors; lacking a
 * context-only constructor, it always needs an AttributeSet.
 */
package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;

public class ChipLayout extends app.core.picker.ChipLayout {
    public ChipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
