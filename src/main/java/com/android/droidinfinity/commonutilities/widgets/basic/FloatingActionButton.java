/*
 * Material FloatingActionButton that sets its elevation from a dimension resource at the end of
 * every constructor.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import app.res.Dimen;

public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
        applyElevation();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyElevation();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyElevation();
    }

    void applyElevation() {
        // setElevation exists only from API 21, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(getResources().getDimension(Dimen.utils_widget_elevation));
        }
    }
}
