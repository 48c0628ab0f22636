/*
 * Chooses list layouts and column counts from screen orientation, multi-window state and a
 * requested span count, and reads device facts such as install time, screen aspect ratio and
 * smallest width. The getAdaptiveLayoutManager and getSpanCount overloads test the same
 * conditions, so a LinearLayoutManager pairs with span 1 and a two-column GridLayoutManager with
 * span 2. Multi-window state is checked only from API level N upward, where isInMultiWindowMode is
 * available.
 */
package app.core.text;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.App;
import app.base.BaseActivity;

import java.lang.ref.WeakReference;

public class DeviceLayoutUtils {

    public static boolean isReferenceAlive(WeakReference<?> reference){
        // True only when the reference exists and its referent has not been cleared.
        return (reference != null && reference.get() != null);
    }

    public static long getAppInstallTime(Context context){
        PackageManager pm = context.getPackageManager();
        long installTime;
        try {
            // Reads the package name from the App singleton rather than from the passed context;
            // any lookup failure returns 0 instead of an install time.
            PackageInfo pInfo = pm.getPackageInfo(App.getInstance().getPackageName(), 0);
            installTime = pInfo.firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
        return installTime;
    }

    public static RecyclerView.LayoutManager getAdaptiveLayoutManager(BaseActivity activity) {
        // Below N the multi-window check is skipped, so landscape always gives two grid columns
        // there.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
            if ((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                return new LinearLayoutManager(activity);
            } else {
                return new GridLayoutManager(activity, 2);
            }
        } else {
            if ((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    || ( activity.isInMultiWindowMode() ) ) {
                return new LinearLayoutManager(activity);
            } else {
                return new GridLayoutManager(activity, 2);
            }
        }
    }

    /**
     * spanCount only forces a single list column when it equals 1; any other value still yields a
     * grid of exactly two columns, never spanCount columns.
     */
    public static RecyclerView.LayoutManager getAdaptiveLayoutManager(BaseActivity activity, int spanCount) {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
            if ((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    || ( spanCount == 1 )) {
                return new LinearLayoutManager(activity);
            } else {
                return new GridLayoutManager(activity, 2);
            }
        } else {
            if ((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    || ( activity.isInMultiWindowMode() )
                    || ( spanCount == 1 )) {
                return new LinearLayoutManager(activity);
            } else {
                return new GridLayoutManager(activity, 2);
            }
        }
    }

    public static int getSpanCount(BaseActivity activity) {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
            if ((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if ((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    || ( activity.isInMultiWindowMode() )) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * Follows the same conditions as the two-argument getAdaptiveLayoutManager, so the returned
     * count matches that layout: 1 for linear, 2 for grid.
     */
    public static int getSpanCount(BaseActivity activity, int spanCount) {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
            if ((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    || ( spanCount == 1 )) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if ((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    || ( activity.isInMultiWindowMode() )
                    || ( spanCount == 1 )) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    public static boolean isTallScreen(BaseActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        // Compares height to width in the current orientation; 2160x1080 gives 2.0 and counts as
        // tall, 1920x1080 gives about 1.78 and does not, and landscape gives a ratio below 1, so
        // the result is false.
        return ((float) screenHeight / (float) screenWidth >= 1.83);
    }

    /**
     * A tablet is a screen whose smallest width is at least 600dp.
     */
    public static boolean isTablet(BaseActivity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
