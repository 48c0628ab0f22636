package com.android.droidinfinity.commonutilities.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;

import app.progress.view.SmoothProgressBar;

/**
 * Thin subclass of SmoothProgressBar; each constructor forwards its arguments unchanged and adds
 * nothing.
 */
public class ProgressView extends SmoothProgressBar {
    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts the animation; start() makes the bar visible first.
     */
    public void show() {
        start();
    }

    /**
     * Stops the animation and removes the bar from the layout.
     */
    public void hide() {
        stop();
        setVisibility(GONE);
    }
}
