package com.android.droidinfinity.commonutilities.widgets.selection;

import android.content.Context;
import android.util.AttributeSet;

import app.core.selection.SmileyRatingView2;

/**
 * Smiley rating bar (five faces from terrible to great); all behaviour is SmileyRatingView2's.
 */
public class SmileyRatingView extends SmileyRatingView2 {
    public SmileyRatingView(Context context) {
        super(context);
    }

    public SmileyRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmileyRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
