/*
 * Exposes ScaleView2 under this package's widget name. It offers only the attribute-based
 * constructors, up to the one taking a default style resource, and each forwards its arguments
 * unchanged.
 */
package com.android.droidinfinity.commonutilities.widgets.advanced;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleView extends app.core.tips.ui.ScaleView2 {

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
