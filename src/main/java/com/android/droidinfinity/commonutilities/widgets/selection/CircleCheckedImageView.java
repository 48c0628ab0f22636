/*
 * Gives CheckableImageView a name in this package, forwarding the context-only, attribute and
 * style constructors to the base class so the view works from code or from layouts.
 */
package com.android.droidinfinity.commonutilities.widgets.selection;

import android.content.Context;
import android.util.AttributeSet;

import app.core.selection.CheckableImageView;

/**
 * Displays an image that has the option of being checked.
 */
public class CircleCheckedImageView extends CheckableImageView {
    public CircleCheckedImageView(Context context) {
        super(context);
    }

    public CircleCheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleCheckedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
