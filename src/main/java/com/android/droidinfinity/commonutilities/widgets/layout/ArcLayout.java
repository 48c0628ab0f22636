/*
 * Subclass of app.core.picker.ArcLayout whose two constructors forward their arguments unchanged,
 * so all layout behaviour comes from the superclass.
 */
package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;

public class ArcLayout extends app.core.picker.ArcLayout {

    /**
     * Initializes this instance.
     */
    public ArcLayout(Context context) {
        super(context);
    }

    /**
     * Initializes this instance.
     */
    public ArcLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
    }


}
