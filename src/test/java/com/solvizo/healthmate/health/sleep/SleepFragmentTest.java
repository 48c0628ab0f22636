/*
 * Drives the sleep screen through the main activity under Robolectric, with a signed-up user
 * before each test and the database closed after it. Nights are stored through SleepDao before the
 * screen opens, and the test reads back what the list rows and the trends card show. The list test
 * reuses the weight tracker test's helpers in a fixed order: tap a history row, build the
 * UpdateSleepActivity that the tap started from its intent, act on it, then hand its result back.
 * That last step is what lets the fragment's reload be checked against the durations it shows
 * afterwards.
 */
package com.solvizo.healthmate.health.sleep;

import static com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest.back;
import static com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest.history;
import static com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest.started;
import static com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import app.base.*;
import app.core.text.ChartFormatter;

import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.SleepDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.SessionProgress;
import com.solvizo.healthmate.settings.SleepSettingsFragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.Calendar;

/** J22: the sleep log, its history and trends pages, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class SleepFragmentTest {

    /**
     * One hour in milliseconds; nights and expected durations are built from it, and
     * UpdateSleepActivityTest imports it.
     */
    static final long HOUR = 3600000L;

    /**
     * Runs before every test, so each screen opens in the state HealthMateActivityTest.signedUp()
     * leaves.
     */
    @Before
    public void user() {
        HealthMateActivityTest.signedUp();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Builds an unsaved night against an 8-hour target, and callers pass it to SleepDao.insert.
     * The deficit is the shortfall clamped at zero: a 6-hour night owes 2 hours, while a 9-hour
     * night owes 0 rather than -1. Quality is fixed at 4.
     */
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

    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNightsNewestFirstWithDurationsAndReloadsAfterAnEditAndADelete() {
        // Both nights are anchored at 01:00 so that they fall on different days: 01:00 yesterday
        // for 6 hours and 01:00 today for 8 hours. Seconds and milliseconds keep the current
        // clock's values.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 1);
        today.set(Calendar.MINUTE, 0);
        SleepDao.insert(night(today.getTimeInMillis() - 24 * HOUR, 6));
        SleepDao.insert(night(today.getTimeInMillis(), 8));
        SleepFragment fragment = HealthMateActivityTest.screen(R.id.navigation_sleep);

        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.coordinator_layout).getVisibility());
        RecyclerView list = history(fragment.rootView);
        // Newest first: row 0 is today's 8-hour night, and row 1 is yesterday's night, whose debt
        // is 8 - 6 = 2 hours. The trends card shows the 6-hour night as the minimum and (6 + 8) /
        // 2 = 7 hours as the average.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(ChartFormatter.formatDuration(8 * HOUR), shown(list.getChildAt(0), R.id.time_slept));
        assertEquals(ChartFormatter.formatDuration(2 * HOUR), shown(list.getChildAt(1), R.id.sleep_debt));
        assertEquals(ChartFormatter.formatDuration(6 * HOUR), shown(fragment.collapsingContainer, R.id.minimum));
        assertEquals(ChartFormatter.formatDuration(7 * HOUR), shown(fragment.collapsingContainer, R.id.average));

        // The newest night woken at 10:00, then deleted: each time the list and trends reload.
        HealthMateActivity main = (HealthMateActivity) fragment.getActivity();
        // Row 0 is today's night from 01:00 to 09:00. Picking 10 for the end hour makes it 9
        // hours, so the average becomes (6 + 9) / 2 = 7.5 hours, written as 15 * HOUR / 2.
        tap(fragment.rootView, 0);
        UpdateSleepActivity review = started(main, UpdateSleepActivity.class);
        UpdateSleepActivityTest.pickHour(review, R.id.end_time_container, 10);
        review.findViewById(R.id.update_sleep).performClick();
        // back() requires the review screen to be finishing, then replays its result code into the
        // main activity; the reload checked next follows from that result.
        back(main, review);
        assertEquals(ChartFormatter.formatDuration(9 * HOUR), shown(history(fragment.rootView).getChildAt(0), R.id.time_slept));
        assertEquals(ChartFormatter.formatDuration(15 * HOUR / 2), shown(fragment.collapsingContainer, R.id.average));

        // The same row is deleted and the dialog confirmed, which leaves only yesterday's 6-hour
        // night, so the average falls to 6 hours.
        tap(fragment.rootView, 0);
        UpdateSleepActivity delete = started(main, UpdateSleepActivity.class);
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        back(main, delete);
        assertEquals(1, history(fragment.rootView).getAdapter().getItemCount());
        assertEquals(ChartFormatter.formatDuration(6 * HOUR), shown(fragment.collapsingContainer, R.id.average));
    }

    @Test
    public void withoutNightsShowsTheEmptyState() {
        // With no nights stored, the empty state is shown and the content is hidden as INVISIBLE,
        // not GONE.
        SleepFragment fragment = HealthMateActivityTest.screen(R.id.navigation_sleep);
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.empty_state).getVisibility());
        assertEquals(View.INVISIBLE, fragment.rootView.findViewById(R.id.coordinator_layout).getVisibility());
    }

    @Test
    public void menuOpensTutorialAndSettingsDialog() {
        // Menu actions are performed on the activity's action view menu rather than through the
        // options menu.
        BaseActivity activity = HealthMateActivityTest.<SleepFragment>screen(R.id.navigation_sleep).getBaseActivity();
        ActionMenuView menu = activity.findViewById(R.id.action_view);
        menu.getMenu().performIdentifierAction(R.id.action_help, 0);
        assertTrue(activity.dialog.isShowing());

        menu.getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The settings dialog's child fragment is added by a fragment transaction that runs on the
        // main looper, so the looper is idled before the fragment list is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.dialogHelper.getChildFragmentManager().getFragments().get(0) instanceof SleepSettingsFragment);
    }
}
