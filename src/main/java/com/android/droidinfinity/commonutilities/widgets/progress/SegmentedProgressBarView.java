/*
 * Exposes SegmentedProgressBase under this package, with a context-only constructor for code and
 * an attribute constructor for layout inflation.
 */
package com.android.droidinfinity.commonutilities.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ui.common.widgets.progress.SegmentedProgressBase;

public class SegmentedProgressBarView extends SegmentedProgressBase {
    public SegmentedProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedProgressBarView(Context context) {
        super(context);
    }
}
