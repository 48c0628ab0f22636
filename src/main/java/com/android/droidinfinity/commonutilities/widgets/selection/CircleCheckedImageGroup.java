/*
 * Exposes SingleSelectGroup under this package as the container for circle-checked images, passing
 * the context-only, attribute and style-attribute constructors to the base class.
 */
package com.android.droidinfinity.commonutilities.widgets.selection;

import android.content.Context;
import android.util.AttributeSet;

import app.core.selection.SingleSelectGroup;

public class CircleCheckedImageGroup extends SingleSelectGroup {
    public CircleCheckedImageGroup(Context context) {
        super(context);
    }

    public CircleCheckedImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleCheckedImageGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
