package com.solvizo.healthmate.health.heart_rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.droidinfinity.commonutilities.permission.PermissionActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.WorkoutRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.base.FragmentHostActivity;
import app.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class HeartRateFragmentTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Menu menu(HeartRateFragment fragment) {
        return ((ActionMenuView) fragment.getActivity().findViewById(R.id.action_view)).getMenu();
    }

    private static String nextScreen(HeartRateFragment fragment) {
        return shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsHistoryNewestFirstWithTrendsAndOpensManualEntry() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ExerciseStats user = new ExerciseStats();
        user.setName("Ann");
        user.setTimestamp(System.currentTimeMillis() - 40L * 366 * 24 * 3600 * 1000); // 40 years old
        UserDetailsDao.insert(user);
        for (int bpm : new int[]{64, 82}) {
            WorkoutRecord record = new WorkoutRecord();
            record.setDifficulty(bpm);
            record.setCreatedAt(bpm * 1000L);
            HeartRateDao.insert2(record);
        }
        HeartRateFragment fragment = FragmentHostActivity.host(new HeartRateFragment());
        ShadowLooper.idleMainLooper();

        assertEquals(2, ((ViewPager) fragment.rootView.findViewById(R.id.sliding_pager)).getAdapter().getCount());
        RecyclerView list = ((HeartRateHistoryFragment) fragment.getChildFragmentManager().getFragments().get(0)).recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("82", text(list.getChildAt(0), R.id.heart_rate));
        View stats = fragment.collapsingContainer;
        assertTrue(text(stats, R.id.maximum).startsWith("82"));
        assertTrue(text(stats, R.id.minimum).startsWith("64"));
        assertTrue(text(stats, R.id.average).startsWith("73"));
        // 208 - 0.7 * age, and a target of 40 to 55 % of it
        assertTrue(text(stats, R.id.max_heart_rate).startsWith("180"));
        assertTrue(text(stats, R.id.ideal_heart_rate_range).startsWith("72 - 99"));

        assertNull(menu(fragment).findItem(R.id.action_help)); // no camera known: no tutorial
        fragment.rootView.findViewById(R.id.add_record).performClick();
        assertEquals(ManualHeartRateActivity.class.getName(), nextScreen(fragment));
    }

    @Test
    public void withACameraTheButtonAsksForItThenMeasures() {
        AppPreferences.putInt("camera", 1);
        HeartRateFragment fragment = FragmentHostActivity.host(new HeartRateFragment());
        menu(fragment).performIdentifierAction(R.id.action_help, 0);
        assertTrue(fragment.getBaseActivity().dialog.isShowing()); // the pulse tutorial
        fragment.rootView.findViewById(R.id.add_record).performClick();
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(MeasureHeartRateActivity.class.getName(), nextScreen(fragment));
    }
}
