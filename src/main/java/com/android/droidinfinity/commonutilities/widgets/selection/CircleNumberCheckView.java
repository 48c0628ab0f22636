/*
 * Gives ColorCircleView a name in this package, forwarding the context-only, attribute and
 * style-attribute constructors to the base class so the view can be created in code or inflated.
 */
package com.android.droidinfinity.commonutilities.widgets.selection;

import android.content.Context;
import android.util.AttributeSet;

import app.core.selection.ColorCircleView;

/**
 * Displays a circle that has the option of being checked.
 */
public class CircleNumberCheckView extends ColorCircleView {
    public CircleNumberCheckView(Context context) {
        super(context);
    }

    public CircleNumberCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNumberCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
