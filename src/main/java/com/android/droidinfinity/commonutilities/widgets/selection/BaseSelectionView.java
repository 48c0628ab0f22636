package com.android.droidinfinity.commonutilities.widgets.selection;

import android.content.Context;
import android.util.AttributeSet;

import app.core.selection.SliderView;

/**
 * Base of the droidinfinity SeekBar: the discrete slider with value bubble is SliderView (one
 * slider under two names), so its listener type is SliderView.OnValueChangeListener.
 */
public class BaseSelectionView extends SliderView {
    public BaseSelectionView(Context context) {
        super(context);
    }

    public BaseSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
