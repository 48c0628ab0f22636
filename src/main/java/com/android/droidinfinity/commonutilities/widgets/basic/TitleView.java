/*
 * A text view that, except in the layout editor preview, adds subpixel text positioning and a bold
 * typeface from AppThemeUtils; each constructor lets the superclass finish setting up first and
 * then calls applyStyle.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.text.AppThemeUtils;

public class TitleView extends AppCompatTextView {

    public TitleView(Context context) {
        super(context);
        applyStyle();
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    public void applyStyle() {
        if (!isInEditMode()) {
            // OR-ing the flag keeps every flag already set on the paint.
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            setTypeface(AppThemeUtils.getBoldTypeface(getContext()));
        }
    }
}
