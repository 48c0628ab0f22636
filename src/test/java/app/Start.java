/*
 * Starts the local food server, then launches the app in Robolectric the way a device launcher
 * would. It resolves the launcher activity from the package manager and builds it with the real
 * Application. It then follows each activity that the current screen starts, up to ten hops, and
 * prints the final screen's visible texts.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import local.foodserver.FoodServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the README's start command. It starts the local food site, then the launcher
 * activity that the manifest names, with the real Application, follows the activities it opens
 * and prints where it lands.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        FoodServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Setting the package limits resolution to this app's own MAIN/LAUNCHER activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        String name = info.activityInfo.name;
        // Passing the launcher intent lets the activity see the same action and category a real
        // launch would give it.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        // The ten-hop cap ends the run even if screens keep starting one another.
        for (int hops = 0; hops < 10; hops++) {
            // Runs posted work first, because a screen may start the next activity from a posted
            // task rather than during setup.
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            // An implicit intent without a component, such as a chooser, cannot be built as an
            // activity, so the walk stops there.
            if (next == null || next.getComponent() == null)
                break;
            System.out.println("Opened: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Landed on: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree, so only text a user could see
        // is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
