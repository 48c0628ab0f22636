/*
 * CardFrame subclass adding no fields or overrides; each of its three constructors forwards
 * context, attributes and default style to the matching CardFrame constructor.
 */
package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;

import lib.widget.card.CardFrame;

public class CardLayout extends CardFrame {
    public CardLayout(Context context) {
        super(context);
    }

    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
