package com.android.droidinfinity.commonutilities.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ui.common.widgets.progress.ProgressStackValueBase;

/**
 * Only the attribute-set constructor exists, so creating one needs an AttributeSet.
 */
public class ProgressStackValueView extends ProgressStackValueBase {
    public ProgressStackValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
