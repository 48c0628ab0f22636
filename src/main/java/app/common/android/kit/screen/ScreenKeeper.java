package app.common.android.kit.screen;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the activity's screen on (FLAG_KEEP_SCREEN_ON) between acquire and release, e.g. while a
 * heart-rate measurement runs. The flag lives on the window, so any instance from the same
 * activity releases it.
 */
public class ScreenKeeper {
    private final Activity activity;

    private ScreenKeeper(Activity activity) {
        this.activity = activity;
    }

    public static ScreenKeeper from(Activity activity) {
        return new ScreenKeeper(activity);
    }

    public void acquire() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void release() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
