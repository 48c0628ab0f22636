/*
 * Robolectric tests of SplashScreenActivity, launched with a MAIN and LAUNCHER intent. Each test
 * first sets up preference flags, then reads which activity the splash starts next. log_in_visited
 * and user_created mark login and user creation as done, and HealthMateActivityTest.signedUp adds
 * a stored profile. The paid-user test takes a different branch depending on the weekday on which
 * it runs.
 */
package com.solvizo.healthmate.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.*;

import app.prefs.AppPreferences;
import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

/** J1: the launcher routes to login, profile creation, billing validation or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Runs the splash through setup, so its routing happens before the test inspects it.
     */
    private static SplashScreenActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
    }

    /**
     * Returns the short class name, such as ".profile.LoginActivity"; if nothing was started,
     * getComponent is called on null and throws.
     */
    private static String next(SplashScreenActivity splash) {
        return shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName();
    }

    /**
     * With withProfile false, both flags are set but no profile is stored.
     */
    private static void signedUp(boolean withProfile) {
        AppPreferences.putBoolean("log_in_visited", true);
        AppPreferences.putBoolean("user_created", true);
        if (withProfile)
            HealthMateActivityTest.signedUp();
    }

    @Test
    public void newInstallRecordsTheCameraAndOpensLoginOverTheSplash() {
        SplashScreenActivity splash = launch();
        assertEquals(".profile.LoginActivity", next(splash));
        // Login is started on top of the splash, which keeps running.
        assertFalse(splash.isFinishing());
        // Any stored value other than the default -1 shows the launch recorded the camera.
        assertNotEquals(-1, AppPreferences.getInt("camera", -1));
    }

    @Test
    public void withoutAProfileItOpensProfileCreationInANewTask() {
        signedUp(false);
        SplashScreenActivity splash = launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(".profile.CreateUserActivity", next.getComponent().getShortClassName());
        // The profile-creation intent carries FLAG_ACTIVITY_CLEAR_TASK, and the splash finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aProfileLeadsToTheMainScreenWithTheMidnightAlarmArmed() {
        signedUp(true);
        SplashScreenActivity splash = launch();
        assertEquals(".HealthMateActivity", next(splash));
        assertTrue(splash.isFinishing());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent carries the DATE_CHANGED action.
        assertEquals("com.solvizo.healthmate.DATE_CHANGED",
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void aPaidUserIsValidatedOnMondaysAndThursdaysOnly() {
        signedUp(true);
        // Only a test puts the app in the paid state.
        AppPreferences.putBoolean("app_value_1", true);
        // The real clock's weekday decides which branch runs, so a single run tests only one of
        // them.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (day != Calendar.MONDAY && day != Calendar.THURSDAY) {
            // On other days the flag is set to true before launch; routing goes straight to the
            // main screen and stores it as false.
            AppPreferences.putBoolean("app_value_3", true);
            assertEquals(".HealthMateActivity", next(launch()));
            assertFalse(AppPreferences.getBoolean("app_value_3", true));
            return;
        }
        SplashScreenActivity splash = launch();
        ShadowActivity.IntentForResult validation = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(".purchases.ValidateBillingActivity", validation.intent.getComponent().getShortClassName());
        assertFalse(splash.isFinishing());
        // Validated: routing resumes and reaches the main screen.
        AppPreferences.putBoolean("app_value_3", true);
        // The result comes back with code 0 and no data; the flag set just before is what now
        // differs from the first pass.
        shadowOf(splash).receiveResult(validation.intent, 0, null);
        assertEquals(".HealthMateActivity", next(splash));
    }
}
