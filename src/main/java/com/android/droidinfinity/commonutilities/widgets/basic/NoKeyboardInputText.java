/*
 * Exposes BaseNoKeyboardInput under this package's widget name; each of the three constructors
 * forwards its context, attributes and default style straight to the superclass.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.content.Context;
import android.util.AttributeSet;

import common.core.base.library.widgets.basic.BaseNoKeyboardInput;

public class NoKeyboardInputText extends BaseNoKeyboardInput {
    public NoKeyboardInputText(Context context) {
        super(context);
    }

    public NoKeyboardInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoKeyboardInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
