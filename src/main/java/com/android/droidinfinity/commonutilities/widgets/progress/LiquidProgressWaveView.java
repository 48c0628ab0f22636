/*
 * Gives LiquidProgressBase a name in this package, passing all three standard view constructors to
 * the base class unchanged, so it works from code or from layout files.
 */
package com.android.droidinfinity.commonutilities.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ui.common.widgets.progress.LiquidProgressBase;

/**
 * Shows progress using a wave of liquid.
 */
public class LiquidProgressWaveView extends LiquidProgressBase {
    public LiquidProgressWaveView(Context context) {
        super(context);
    }

    public LiquidProgressWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiquidProgressWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
