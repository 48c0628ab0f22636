/*
 * Exposes LinearDeterminateProgressBase under this package; it has only attribute-taking
 * constructors, so it is meant for layout inflation rather than a context-only call.
 */
package com.android.droidinfinity.commonutilities.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ui.common.widgets.progress.LinearDeterminateProgressBase;

public class LinearDeterminateProgressView extends LinearDeterminateProgressBase {
    public LinearDeterminateProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinearDeterminateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
