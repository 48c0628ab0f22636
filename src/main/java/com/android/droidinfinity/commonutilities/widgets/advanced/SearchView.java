/*
 * Exposes SearchView2 under this package's widget name; the three constructors forward context,
 * attributes and default style to the superclass with no added behaviour.
 */
package com.android.droidinfinity.commonutilities.widgets.advanced;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends app.core.tips.ui.SearchView2 {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
