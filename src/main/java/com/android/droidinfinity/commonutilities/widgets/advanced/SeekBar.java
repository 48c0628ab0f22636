/*
 * Selection view based on BaseSelectionView with its value indicator switched off.
 */
package com.android.droidinfinity.commonutilities.widgets.advanced;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBar extends com.android.droidinfinity.commonutilities.widgets.selection.BaseSelectionView {
    public SeekBar(Context context) {
        super(context);
        resetState();
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetState();
    }

    /**
     * Called last in every constructor, after the superclass constructor has run, so this setting
     * is applied after the superclass setup.
     */
    void resetState(){
        setValueIndicatorEnabled(false);
    }
}
