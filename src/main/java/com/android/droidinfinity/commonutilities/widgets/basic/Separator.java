/*
 * Plain view used as a divider line, with a minimum height of one dp and the divider colour as its
 * background.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.core.text.DensityUtils;
import app.res.Color2;

public class Separator extends View {
    public Separator(Context context) {
        super(context);
        applyDividerStyle();
    }

    public Separator(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDividerStyle();
    }

    public Separator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDividerStyle();
    }

    /**
     * Runs after every constructor. It sets only a minimum height, so a layout can still make the
     * line taller. The colour is read with no theme.
     */
    private void applyDividerStyle() {
        setMinimumHeight(DensityUtils.dpToPx(1.0F, getResources()));
        setBackgroundColor(ResourcesCompat.getColor(getResources(), Color2.utils_divider, null));
    }
}
