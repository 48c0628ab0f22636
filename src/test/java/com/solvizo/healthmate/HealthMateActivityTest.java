/*
 * Tests the main screen with a signed-up user and a closed database after each test. signedUp,
 * open, shown and screen are shared with other test classes. tap opens the left drawer, clicks an
 * entry and runs the close animation, then reports where the click led. The tests cover every
 * drawer entry, the due-reminders list, the header link, back handling and deep links by menu id.
 */
package com.solvizo.healthmate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.*;
import com.solvizo.healthmate.service.SleepTrackerServiceTest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

/** The main screen: drawer, due-reminders drawer, header, back and the newIntent deep link. */
@RunWith(RobolectricTestRunner.class)
public class HealthMateActivityTest {

    /**
     * Saved at construction because some tests change the default time zone; it is restored in
     * close.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void user() {
        signedUp();
    }

    /** A created user, as CreateUserActivity leaves it. */
    public static void signedUp() {
        // Runs async tasks inline, so the inserts below are done before the screen opens.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Holds the profile row's name in a MealEntry title, as ProfileDao.insert4 expects.
        MealEntry profile = new MealEntry();
        profile.setTitle("Ann");
        ProfileDao.insert4(profile);
        ExerciseStats s = new ExerciseStats();
        s.setName("Ann");
        // Uses 30 years of 366 days, which is 10980 days, just past a thirtieth birthday. The age
        // is therefore 30 whatever today's date is.
        s.setDateOfBirth(System.currentTimeMillis() - 30 * 366 * 86400000L);
        s.setWeight(70f);
        s.setHeight(175f);
        UserDetailsDao.insert(s);
    }

    @After
    public void close() {
        TimeZone.setDefault(zone);
        DatabaseHelper.closeDatabase();
    }

    public static HealthMateActivity open(Intent intent) {
        // A prompt shown today: no random premium prompt on opening.
        AppPreferences.putLong("rate_dialog_last_shown", System.currentTimeMillis());
        return Robolectric.buildActivity(HealthMateActivity.class, intent).setup().get();
    }

    public static String shown(HealthMateActivity main) {
        // Runs queued fragment transactions so the frame holds the screen that was last asked for.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass().getSimpleName();
    }

    /** The main screen opened on a drawer entry, as a notification or the app's own links open it; returns the screen's fragment. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F screen(int menuId) {
        // newIntent carries the menu id, and the activity switches to that screen during setup.
        HealthMateActivity main = open(HealthMateActivity.newIntent(RuntimeEnvironment.getApplication(), menuId));
        ShadowLooper.idleMainLooper();
        return (F) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps a drawer entry with the drawer open and lets it close, frame by frame. */
    private static String tap(HealthMateActivity main, int group, int child) {
        ExpandableListView list = main.findViewById(R.id.navigation_view);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation so the entry is clickable at once.
        drawer.openDrawer(GravityCompat.START, false);
        // A child index below zero means the group row itself. The packed position is then turned
        // into the list's flat row index.
        int pos = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
        // Forty 50 ms steps, two seconds in total, let the close animation finish before any
        // fragment or activity is read.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        // Returns the fragment shown when nothing was started. Otherwise it returns the intent's
        // action when there is no component, as with a chooser, or else the short class name.
        return next == null ? shown(main) : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        HealthMateActivity main = open(null);
        assertEquals("OverviewFragment2", shown(main));
        String[] groups = {"GoalsFragment", "WeightTrackerFragment", "DiaryFragment2", "SleepFragment", "HeartRateFragment"};
        // Groups 1 to 5 each replace the main frame with their own screen.
        for (int g = 0; g < groups.length; g++)
            assertEquals(groups[g], tap(main, g + 1, -1));
        // Tools: calculator, reminders, notes and tags (the other entries are other apps).
        List<String> tools = new ArrayList<>();
        // Counts the children at run time, because the tools group also holds entries that open
        // other apps.
        for (int c = 0; c < ((ExpandableListView) main.findViewById(R.id.navigation_view)).getExpandableListAdapter().getChildrenCount(6); c++)
            tools.add(tap(main, 6, c));
        assertTrue(tools.containsAll(Arrays.asList("ResultFragment", "ReminderSettingsFragment", "NotesFragment", "TagsFragment")));
        assertEquals(".settings.SettingsActivity", tap(main, 7, -1));
        assertEquals(".purchases.BillingActivity", tap(main, 8, -1));
        assertTrue(tap(main, 9, -1).endsWith("FeedbackActivity"));
        // Group 11 opens a share chooser rather than a screen of this app.
        assertEquals(Intent.ACTION_CHOOSER, tap(main, 11, -1));
        // Group 0 leads back to the overview.
        assertEquals("OverviewFragment2", tap(main, 0, -1));
    }

    @Test
    public void theRightDrawerListsTodaysDueRemindersAndATapDismissesOne() {
        // Local noon: the reminder at 23:59 is still ahead.
        SleepTrackerServiceTest.localHour(12);
        SleepSchedule weight = new SleepSchedule();
        weight.setType(1);
        weight.setHour(23);
        weight.setMinute(59);
        weight.setRepeatingDays(new boolean[] {true, true, true, true, true, true, true});
        // An interval of -1 with all seven days set gives a daily reminder at one fixed time.
        weight.setInterval(-1);
        ReminderDao.insert5(weight);

        HealthMateActivity main = open(null);
        // One second of idle lets the reminder list load and fill its adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView reminders = main.findViewById(R.id.reminder_list);
        assertEquals(1, reminders.getAdapter().getItemCount());
        // Measuring and laying out the list puts its first row under the touch point at (10, 10).
        reminders.measure(0, 0);
        reminders.layout(0, 0, 600, 2000);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap on the first row.
        reminders.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        reminders.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Accepting the dialog dismisses the reminder for today, so no due reminders remain.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        assertTrue(ReminderDao.getDueToday().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once its last reminder is gone, the list is hidden.
        assertEquals(View.GONE, reminders.getVisibility());
    }

    @Test
    public void theHeaderOpensTheProfileAndBackReturnsToTheOverviewBeforeExiting() {
        HealthMateActivity main = open(null);
        main.findViewById(R.id.profile_view).performClick();
        // The header opens the profile editor as a separate activity.
        assertEquals(".profile.UpdateUserActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());

        assertEquals("GoalsFragment", tap(main, 1, -1));
        // The first-run tip over the toolbar takes the first back.
        assertTrue(main.tipPopup.isShowing());
        // This first back press only closes the tip.
        main.onBackPressed();
        assertFalse(main.tipPopup.isShowing());
        // The second back press returns from a drawer screen to the overview without finishing the
        // activity.
        main.onBackPressed();
        assertEquals("OverviewFragment2", shown(main));
        assertFalse(main.isFinishing());
        // A prompt was shown within the day (see open): back on the overview exits.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newIntentOpensTheScreenItNames() {
        // The sleep menu id opens the sleep screen directly.
        assertEquals("SleepFragment", shown(open(HealthMateActivity.newIntent(RuntimeEnvironment.getApplication(), R.id.navigation_sleep))));
    }
}
