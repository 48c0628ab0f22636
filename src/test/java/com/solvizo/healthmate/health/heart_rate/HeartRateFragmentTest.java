/*
 * Drives the heart rate section of the main screen over a signed-up user. It checks the history
 * list and the trend card, then a manual entry and an edit plus delete that both reload them.
 * Rates are stored as WorkoutRecord rows, whose difficulty holds the bpm and whose createdAt sets
 * the order. A second test checks that a known camera enables the tutorial and a camera permission
 * step before measuring. A third test checks that the settings dialog is restored when the
 * activity is recreated.
 */
package com.solvizo.healthmate.health.heart_rate;

import static com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest.back;
import static com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest.history;
import static com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest.started;
import static com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.droidinfinity.commonutilities.permission.PermissionActivity;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.WorkoutRecord;
import com.solvizo.healthmate.settings.HeartRateSettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class HeartRateFragmentTest {

    @Before
    public void user() {
        HealthMateActivityTest.signedUp();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The fragment's action menu belongs to the host activity's action_view, not to the fragment's
     * own views.
     */
    private static Menu menu(HeartRateFragment fragment) {
        return ((ActionMenuView) fragment.getActivity().findViewById(R.id.action_view)).getMenu();
    }

    /**
     * getNextStartedActivity consumes the intent, so each call returns the next screen started by
     * the host.
     */
    private static String nextScreen(HeartRateFragment fragment) {
        return shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsHistoryNewestFirstWithTrendsAndReloadsAfterAManualEntryAndADelete() {
        // Each row is timed at bpm × 1000, so the 82 row at 82000 is newer than the 64 row at
        // 64000.
        for (int bpm : new int[]{64, 82}) {
            WorkoutRecord record = new WorkoutRecord();
            record.setDifficulty(bpm);
            record.setCreatedAt(bpm * 1000L);
            HeartRateDao.insert2(record);
        }
        HeartRateFragment fragment = HealthMateActivityTest.screen(R.id.navigation_heart_rate);
        HealthMateActivity main = (HealthMateActivity) fragment.getActivity();

        // The sliding pager over the stats holds two pages.
        assertEquals(2, ((ViewPager) fragment.rootView.findViewById(R.id.sliding_pager)).getAdapter().getCount());
        RecyclerView list = history(fragment.rootView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: 82 is listed before 64.
        assertEquals("82", text(list.getChildAt(0), R.id.heart_rate));
        View stats = fragment.collapsingContainer;
        assertTrue(text(stats, R.id.maximum).startsWith("82"));
        assertTrue(text(stats, R.id.minimum).startsWith("64"));
        // (64 + 82) / 2 = 73.
        assertTrue(text(stats, R.id.average).startsWith("73"));
        // 208 - 0.7 * age, and a target of 40 to 55 % of it
        assertTrue(text(stats, R.id.max_heart_rate).startsWith("187"));
        // 208 - 187 = 21 = 0.7 × 30 gives the age of 30. The range is 187 × 0.40 = 74.8, shown as
        // 75, to 187 × 0.55 = 102.85, shown as 103.
        assertTrue(text(stats, R.id.ideal_heart_rate_range).startsWith("75 - 103"));
        assertNull(menu(fragment).findItem(R.id.action_help)); // no camera known: no tutorial

        // A manual 90 bpm of the third measuring type: kept with its type, listed first, in the trends.
        fragment.rootView.findViewById(R.id.add_record).performClick();
        ManualHeartRateActivity manual = started(main, ManualHeartRateActivity.class);
        ((EditText) manual.findViewById(R.id.heart_rate)).setText("90");
        // Index 2 is the third measuring type.
        manual.measuringTypeSpinner.setSelectedIndex(2);
        manual.findViewById(R.id.add_heart_rate).performClick();
        back(main, manual);
        assertEquals("90", text(history(fragment.rootView).getChildAt(0), R.id.heart_rate));
        assertEquals(3, history(fragment.rootView).getAdapter().getItemCount());
        // 90 is now the maximum in the trends.
        assertTrue(text(stats, R.id.maximum).startsWith("90"));

        // Its editor shows that type; deleting it reloads the two rows.
        tap(fragment.rootView, 0);
        UpdateHeartRateActivity update = started(main, UpdateHeartRateActivity.class);
        // The editor shows type index 2, the type saved by the manual screen.
        assertEquals(2, update.measuringTypeSpinner.getSelectedPosition());
        shadowOf(update).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        back(main, update);
        assertEquals(2, history(fragment.rootView).getAdapter().getItemCount());
        // With the 90 row deleted, the maximum falls back to 82.
        assertTrue(text(stats, R.id.maximum).startsWith("82"));
    }

    @Test
    public void withACameraTheButtonAsksForItThenMeasures() {
        // A stored camera value makes the help action appear; without it the menu has no help
        // action, as the first test shows.
        AppPreferences.putInt("camera", 1);
        HeartRateFragment fragment = HealthMateActivityTest.screen(R.id.navigation_heart_rate);
        // The tutorial dialog is held on the base activity.
        menu(fragment).performIdentifierAction(R.id.action_help, 0);
        assertTrue(fragment.getBaseActivity().dialog.isShowing()); // the pulse tutorial
        fragment.rootView.findViewById(R.id.add_record).performClick();
        // With a camera, adding a record first asks for the CAMERA permission through
        // PermissionActivity; the request is granted here.
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling delivers the grant, after which the measuring screen is started.
        ShadowLooper.idleMainLooper();
        assertEquals(MeasureHeartRateActivity.class.getName(), nextScreen(fragment));
    }

    @Test
    public void theSettingsDialogSurvivesTheScreenBeingRecreated() {
        AppPreferences.putLong("rate_dialog_last_shown", System.currentTimeMillis());
        ActivityController<HealthMateActivity> main = Robolectric.buildActivity(HealthMateActivity.class,
                HealthMateActivity.newIntent(RuntimeEnvironment.getApplication(), R.id.navigation_heart_rate)).setup();
        ShadowLooper.idleMainLooper();
        // Settings from the menu opens a DialogFragment tagged FullScreen.
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        ShadowLooper.idleMainLooper();
        // recreate destroys and rebuilds the activity; the dialog is then looked up by its tag in
        // the new instance's fragment manager.
        main.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment settings = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("FullScreen");
        // The restored dialog again hosts the heart rate settings in its widget_frame container.
        assertTrue(settings.getChildFragmentManager().findFragmentById(android.R.id.widget_frame) instanceof HeartRateSettingsFragment);
    }
}
