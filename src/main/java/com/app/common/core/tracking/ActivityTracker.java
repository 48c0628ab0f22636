/*
 * Wraps an activity so that start() sets the app's screen name to the activity's simple class
 * name; stop() does nothing.
 */
package com.app.common.core.tracking;

import android.app.Activity;

import app.base.App;

/**
 * Reports a screen to analytics while its activity is started.
 */
public class ActivityTracker {
    private final Activity activity;

    private ActivityTracker(Activity activity) {
        this.activity = activity;
    }

    public static ActivityTracker forActivity(Activity activity) {
        return new ActivityTracker(activity);
    }

    public void start() {
        App.setScreenName(activity.getClass().getSimpleName());
    }

    public void stop() {
    }
}
