package app.common.library.core.loading;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Blocking progress overlay over the activity's content (used around Google sign-in): start adds
 * a dimmed, touch-swallowing layer with a spinner, stop removes it. The layer is found again by
 * its tag, so start and stop may come from different instances for the same activity.
 */
public class LoadingIndicator {
    private static final String TAG = "loading_indicator_overlay";

    private final Activity activity;

    private LoadingIndicator(Activity activity) {
        this.activity = activity;
    }

    public static LoadingIndicator from(Activity activity) {
        return new LoadingIndicator(activity);
    }

    public void start() {
        ViewGroup content = getContent();
        if (content == null || content.findViewWithTag(TAG) != null) return;
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setTag(TAG);
        overlay.setBackgroundColor(Color.argb(100, 0, 0, 0));
        overlay.setClickable(true);
        overlay.setFocusable(true);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        overlay.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void stop() {
        ViewGroup content = getContent();
        if (content == null) return;
        View overlay = content.findViewWithTag(TAG);
        if (overlay != null) content.removeView(overlay);
    }

    private ViewGroup getContent() {
        if (activity == null || activity.getWindow() == null) return null;
        return activity.findViewById(android.R.id.content);
    }
}
