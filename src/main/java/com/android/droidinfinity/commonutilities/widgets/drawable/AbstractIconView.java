/*
 * Abstract base for icon views that adds nothing to BadgeView: its three constructors pass the
 * context, attributes and default style straight to the matching superclass constructors.
 */
package com.android.droidinfinity.commonutilities.widgets.drawable;

import android.content.Context;
import android.util.AttributeSet;

import app.core.base.common.widgets.badge.BadgeView;

public abstract class AbstractIconView extends BadgeView {
    public AbstractIconView(Context context) {
        super(context);
    }

    public AbstractIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
