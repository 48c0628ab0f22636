/*
 * Exposes BaseSwitch under this package's widget name; the three constructors pass their arguments
 * straight to the superclass and add no behaviour.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.content.Context;
import android.util.AttributeSet;

import common.core.base.library.widgets.basic.BaseSwitch;

public class Switch extends BaseSwitch {
    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
