package com.solvizo.healthmate.health.sleep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.*;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import app.base.*;
import app.core.text.ChartFormatter;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.SleepDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.SessionProgress;
import com.solvizo.healthmate.settings.SleepSettingsFragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** J22: the sleep log, its history and trends pages, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class SleepFragmentTest {

    static final long HOUR = 3600000L;

    @Before
    public void runLoadersInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    static SessionProgress night(long start, long hours) {
        SessionProgress night = new SessionProgress();
        night.setStartTime(start);
        night.setEndTime(start + hours * HOUR);
        night.setDuration(hours * HOUR);
        night.setTarget(8 * HOUR);
        night.setDeficit(Math.max(0, 8 - hours) * HOUR);
        night.setQuality(4);
        return night;
    }

    private static SleepFragment open() {
        SleepFragment fragment = FragmentHostActivity.host(new SleepFragment());
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void listsNightsNewestFirstAndSummarisesThem() {
        SleepDao.insert(night(1000L * HOUR, 6));
        SleepDao.insert(night(1024L * HOUR, 8));
        SleepFragment fragment = open();

        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.coordinator_layout).getVisibility());
        RecyclerView list = fragment.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(ChartFormatter.formatTime(8 * HOUR), ((TitleView) list.getChildAt(0).findViewById(R.id.time_slept)).getText().toString());
        assertEquals(ChartFormatter.formatDuration(6 * HOUR), ((LabelInputView) fragment.collapsingContainer.findViewById(R.id.minimum)).getText().toString());
        assertEquals(ChartFormatter.formatDuration(7 * HOUR), ((LabelInputView) fragment.collapsingContainer.findViewById(R.id.average)).getText().toString());

        // Tapping the newest night opens it for review.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent review = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(UpdateSleepActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(8 * HOUR, ((SessionProgress) review.getParcelableExtra("intent_item")).getDuration());
    }

    @Test
    public void withoutNightsShowsTheEmptyState() {
        SleepFragment fragment = open();
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.empty_state).getVisibility());
        assertEquals(View.INVISIBLE, fragment.rootView.findViewById(R.id.coordinator_layout).getVisibility());
    }

    @Test
    public void menuOpensTutorialAndSettingsDialog() {
        BaseActivity activity = open().getBaseActivity();
        ActionMenuView menu = activity.findViewById(R.id.action_view);
        menu.getMenu().performIdentifierAction(R.id.action_help, 0);
        assertTrue(activity.dialog.isShowing());

        menu.getMenu().performIdentifierAction(R.id.action_settings, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.dialogHelper.getChildFragmentManager().getFragments().get(0) instanceof SleepSettingsFragment);
    }
}
