package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Subclass of app.core.picker.DateTimeLayout. It adds no behaviour and forwards all three
 * view constructors unchanged.
 */
public class DateTimeLayout extends app.core.picker.DateTimeLayout {
    public DateTimeLayout(Context context) {
        super(context);
    }

    public DateTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTimeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
