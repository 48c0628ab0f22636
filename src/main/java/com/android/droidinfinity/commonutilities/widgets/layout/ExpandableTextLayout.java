/*
 * ExpandableTextView subclass with no added behaviour; each of its three constructors passes
 * context, attributes and default style unchanged to the matching superclass constructor.
 */
package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;

import app.core.base.common.widgets.picker.ExpandableTextView;

public class ExpandableTextLayout extends ExpandableTextView {
    public ExpandableTextLayout(Context context) {
        super(context);
    }

    public ExpandableTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
