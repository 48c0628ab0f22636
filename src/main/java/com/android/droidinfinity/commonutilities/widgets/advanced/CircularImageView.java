/*
 * Keeps CircularImageView2 under this package's widget name; each constructor passes its arguments
 * unchanged to the matching superclass constructor and adds no behaviour.
 */
package com.android.droidinfinity.commonutilities.widgets.advanced;

import android.content.Context;
import android.util.AttributeSet;

public class CircularImageView extends common.core.base.library.widgets.advanced.CircularImageView2 {
    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
