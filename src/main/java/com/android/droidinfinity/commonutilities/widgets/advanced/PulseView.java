/*
 * Exposes PulseView2 under this package's widget name; all three constructors delegate to the
 * matching superclass constructors and add nothing.
 */
package com.android.droidinfinity.commonutilities.widgets.advanced;

import android.content.Context;
import android.util.AttributeSet;

public class PulseView extends app.core.tips.ui.PulseView2 {
    public PulseView(Context context) {
        super(context);
    }

    public PulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PulseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
