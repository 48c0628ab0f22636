/*
 * Exposes ArcProgressBase under this package, passing the context-only, attribute and style
 * constructors to the base class so the view can be built in code or inflated from layouts.
 */
package com.android.droidinfinity.commonutilities.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ui.common.widgets.progress.ArcProgressBase;

public class ArcProgressView extends ArcProgressBase {
    public ArcProgressView(Context context) {
        super(context);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
