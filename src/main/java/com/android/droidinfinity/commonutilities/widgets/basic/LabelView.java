/*
 * Text view that applies the app's regular typeface and subpixel text rendering, whichever
 * constructor creates it.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.core.text.AppThemeUtils;

public class LabelView extends androidx.appcompat.widget.AppCompatTextView {
    public LabelView(Context context) {
        super(context);
        applyCustomFont();
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

    public void applyCustomFont() {
        // Skipped in the layout editor, where the theme typeface lookup does not run.
        if (!isInEditMode()) {
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            setTypeface(AppThemeUtils.getRegularTypeface(getContext()));
        }
    }
}
