/*
 * Subclass of android.widget.LinearLayout that adds no behaviour. Each constructor passes its
 * arguments to the platform's matching constructor, so the layout works exactly like the platform
 * one in XML and in code.
 */
package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's base linear layout: a plain android.widget.LinearLayout.
 */
public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
