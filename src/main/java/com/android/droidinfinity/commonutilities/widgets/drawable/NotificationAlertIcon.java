/*
 * Subclass of BellView with no behaviour of its own; each of its three constructors hands its
 * arguments unchanged to the matching BellView constructor.
 */
package com.android.droidinfinity.commonutilities.widgets.drawable;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.badge.BellView;

public class NotificationAlertIcon extends BellView {
    public NotificationAlertIcon(Context context) {
        super(context);
    }

    public NotificationAlertIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationAlertIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
