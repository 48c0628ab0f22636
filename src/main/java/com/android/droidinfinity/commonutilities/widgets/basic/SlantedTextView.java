/*
 * Exposes BaseSlantedText under this package's widget name; each of the three constructors
 * forwards its context, attributes and style argument to the superclass unchanged.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.content.Context;
import android.util.AttributeSet;

import common.core.base.library.widgets.basic.BaseSlantedText;

public class SlantedTextView extends BaseSlantedText {
    public SlantedTextView(Context context) {
        super(context);
    }

    public SlantedTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SlantedTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
