/*
 * Subclass of android.widget.RelativeLayout that adds no behaviour. Each constructor passes its
 * arguments to the platform's matching constructor, so the layout works exactly like the platform
 * one in XML and in code.
 */
package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's base relative layout: a plain android.widget.RelativeLayout.
 */
public class RelativeLayout extends android.widget.RelativeLayout {

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
