/*
 * Subclass of TipDialog that passes its context through and adds nothing else.
 */
package com.android.droidinfinity.commonutilities.widgets.advanced;

import android.content.Context;

import app.core.tips.ui.TipDialog;

public class BaseAdvancedView extends TipDialog {

    public BaseAdvancedView(Context context) {
        super(context);
    }
}
