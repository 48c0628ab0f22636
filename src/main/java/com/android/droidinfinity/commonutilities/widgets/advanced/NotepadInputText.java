/*
 * Exposes LinedEditText under this package; its one XML constructor only forwards context and
 * attributes.
 */
package com.android.droidinfinity.commonutilities.widgets.advanced;

import android.content.Context;
import android.util.AttributeSet;

import app.core.tips.ui.LinedEditText;

public class NotepadInputText extends LinedEditText {
    public NotepadInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
