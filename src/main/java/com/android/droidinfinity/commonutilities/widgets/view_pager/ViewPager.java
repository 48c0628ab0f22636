/*
 * Pager whose swipes are ignored while disabled: both touch hooks return false before the normal
 * handling runs.
 */
package com.android.droidinfinity.commonutilities.widgets.view_pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that cannot be swiped while disabled (the sign-in screen disables it while signing
 * in).
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false means the pager never takes over a gesture, so its children keep getting
        // the touches.
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pager doesn't scroll on touches that reach it.
        return isEnabled() && super.onTouchEvent(event);
    }
}
