/*
 * Exposes BaseLabelInput under this package's widget name; each of the three constructors forwards
 * its arguments straight to the superclass and adds nothing.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.content.Context;
import android.util.AttributeSet;

import common.core.base.library.widgets.basic.BaseLabelInput;

public class LabelInputView extends BaseLabelInput {
    public LabelInputView(Context context) {
        super(context);
    }

    public LabelInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
