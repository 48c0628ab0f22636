package com.solvizo.healthmate;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;
import com.android.droidinfinity.commonutilities.feedback.FeedbackActivity;
import com.solvizo.healthmate.dao2.ProfileDao;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry;
import com.solvizo.healthmate.model2.SleepSchedule;
import com.solvizo.healthmate.profile.UpdateUserActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.*;

/** The main screen: drawer, due-reminders drawer, header, back and the newIntent deep link. */
@RunWith(RobolectricTestRunner.class)
public class HealthMateActivityTest {

    @Before
    public void user() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MealEntry profile = new MealEntry();
        profile.setTitle("Ann");
        ProfileDao.insert4(profile);
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        ExerciseStats s = new ExerciseStats();
        s.setName("Ann");
        s.setDateOfBirth(born.getTimeInMillis());
        s.setWeight(70f);
        s.setHeight(175f);
        UserDetailsDao.insert(s);
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static HealthMateActivity open(Intent intent) {
        return Robolectric.buildActivity(HealthMateActivity.class, intent).setup().get();
    }

    private static String shown(HealthMateActivity main) {
        ShadowLooper.idleMainLooper();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return f.getClass().getSimpleName();
    }

    /** Taps a drawer entry with the drawer open and lets it close, frame by frame. */
    private static String tap(HealthMateActivity main, int group, int child) {
        ExpandableListView list = main.findViewById(R.id.navigation_view);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        int pos = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? shown(main) : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        HealthMateActivity main = open(new Intent(RuntimeEnvironment.getApplication(), HealthMateActivity.class));
        assertEquals("OverviewFragment2", shown(main));
        List<String> screens = new ArrayList<>();
        String[] groups = {"GoalsFragment", "WeightTrackerFragment", "DiaryFragment2", "SleepFragment", "HeartRateFragment"};
        for (int g = 0; g < groups.length; g++)
            assertEquals(groups[g], tap(main, g + 1, -1));
        ExpandableListView list = main.findViewById(R.id.navigation_view);
        // Tools: calculator, reminders, notes and tags (the other entries are other apps).
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(6); c++)
            screens.add(tap(main, 6, c));
        assertTrue(screens.containsAll(Arrays.asList("ResultFragment", "ReminderSettingsFragment", "NotesFragment", "TagsFragment")));
        assertEquals(".settings.SettingsActivity", tap(main, 7, -1));
        assertEquals(".purchases.BillingActivity", tap(main, 8, -1));
        assertEquals(FeedbackActivity.class.getName(), tap(main, 9, -1));
        assertEquals(Intent.ACTION_CHOOSER, tap(main, 11, -1));
        assertEquals("OverviewFragment2", tap(main, 0, -1));
    }

    @Test
    public void theRightDrawerListsTodaysDueRemindersAndATapDismissesOne() {
        Calendar now = Calendar.getInstance();
        assumeTrue(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 23 * 60 + 58);
        SleepSchedule weight = new SleepSchedule();
        weight.setType(1);
        weight.setHour(23);
        weight.setMinute(59);
        weight.setRepeatingDays(new boolean[] {true, true, true, true, true, true, true});
        weight.setInterval(-1);
        ReminderDao.insert5(weight);

        HealthMateActivity main = open(new Intent(RuntimeEnvironment.getApplication(), HealthMateActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView reminders = main.findViewById(R.id.reminder_list);
        assertEquals(1, reminders.getAdapter().getItemCount());
        reminders.measure(0, 0);
        reminders.layout(0, 0, 600, 2000);
        long t = SystemClock.uptimeMillis();
        reminders.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        reminders.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        assertTrue(ReminderDao.getDueToday().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, reminders.getVisibility());
    }

    @Test
    public void theHeaderOpensTheProfileAndBackReturnsToTheOverviewBeforeExiting() {
        HealthMateActivity main = open(new Intent(RuntimeEnvironment.getApplication(), HealthMateActivity.class));
        main.findViewById(R.id.profile_view).performClick();
        assertEquals(UpdateUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertEquals("GoalsFragment", tap(main, 1, -1));
        // The first-run tip over the toolbar takes the first back.
        assertTrue(main.tipPopup.isShowing());
        main.onBackPressed();
        assertFalse(main.tipPopup.isShowing());
        System.out.println("AFTER " + shown(main) + " open " + ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        assertEquals("OverviewFragment2", shown(main));
        assertFalse(main.isFinishing());
        // A prompt was shown within the day: back on the overview exits.
        AppPreferences.putLong("rate_dialog_last_shown", System.currentTimeMillis());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newIntentOpensTheScreenItNames() {
        HealthMateActivity main = open(HealthMateActivity.newIntent(RuntimeEnvironment.getApplication(), R.id.navigation_sleep));
        assertEquals("SleepFragment", shown(main));
    }
}
