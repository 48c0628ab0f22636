/*
 * Exposes BaseInputText under this package's widget name; the three constructors pass their
 * arguments to the superclass unchanged and add no behaviour.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.content.Context;
import android.util.AttributeSet;

public class InputText extends common.core.base.library.widgets.basic.BaseInputText {
    public InputText(Context context) {
        super(context);
    }

    public InputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
