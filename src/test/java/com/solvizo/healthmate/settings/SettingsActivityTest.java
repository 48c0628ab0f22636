/*
 * Robolectric tests of SettingsActivity. They cover the section spinner and which fragment it
 * shows, general settings writing preferences the app reads back, and a language change that
 * rebuilds both the settings and the main screen. open() is package-visible and is reused by the
 * sleep settings test. After each test, App.locale is reset and the database closed.
 */
package com.solvizo.healthmate.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.base.App;
import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.feedback.PrivacyPolicyActivity;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.splash.TermsAndConditionsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Builds the activity with an empty intent, runs it to resumed, and idles the looper so the
     * first section's fragment is committed.
     */
    static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @After
    public void close() {
        // App.locale is static and outlives an activity, so it is cleared here to keep one test's
        // language out of the next.
        App.locale = null;
        DatabaseHelper.closeDatabase();
    }

    private static Object shown(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void spinnerSwitchesSectionsHeartRateOnlyWithABackCamera() {
        SettingsActivity activity = open();
        assertTrue(shown(activity) instanceof GeneralSettingsFragment);
        // With no camera stored there are four sections; the last assertion shows a camera puts
        // heart rate at index 3.
        assertEquals(4, activity.titleResIds.size());
        // Spinner position 2 shows the reminder settings.
        activity.settingsSpinner.onItemClick(null, null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof ReminderSettingsFragment);

        activity.findViewById(R.id.go_pro).performClick();
        assertEquals("com.solvizo.health_mate.intent.PURCHASE_DETAIL", shadowOf(activity).getNextStartedActivity().getAction());
        // The camera value is read when the activity builds its titles, so a fresh open() is
        // needed to see heart rate at index 3.
        AppPreferences.putInt("camera", 1);
        assertEquals(R.string.title_heart_rate, (int) open().titleResIds.get(3));
    }

    @Test
    public void generalSettingsWritePreferencesTheAppFollows() {
        SettingsActivity activity = open();
        View root = activity.findViewById(R.id.frame_container);
        ((Spinner) root.findViewById(R.id.water_unit)).onItemClick(null, null, 1, 1);
        assertEquals(1, AppPreferences.getInt("default_water_unit", 0));
        ((Spinner) root.findViewById(R.id.date_format)).onItemClick(null, null, 1, 1);
        assertEquals("MM-dd-yyyy", App.getInstance().getDateFormat().toPattern());
        root.findViewById(R.id.enable_voice_feedback).performClick();
        // Voice feedback starts on; the default of true means passing proves false was written.
        assertFalse(AppPreferences.getBoolean("enable_voice_feedback", true));
        assertEquals(View.GONE, root.findViewById(R.id.google_fit).getVisibility());

        root.findViewById(R.id.terms_conditions).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsAndConditionsActivity.class.getName(), terms.getComponent().getClassName());
        // intent_type 1 opens the terms read-only, with no accept button.
        assertEquals(1, terms.getIntExtra("intent_type", 0));
        root.findViewById(R.id.privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A changed unit is reported back so the main screen recreates itself.
        activity.onBackPressed();
        // RESULT_FIRST_USER is the code that tells the main screen something changed.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }

    @Test
    @Config(qualifiers = "de")
    public void englishChosenOnAGermanDeviceRebuildsSettingsAndTheMainScreenInEnglish() {
        HealthMateActivityTest.signedUp();
        App.locale = null; // kept by App across tests
        AppPreferences.putLong("rate_dialog_last_shown", System.currentTimeMillis());
        // Opening the main screen on the settings item starts SettingsActivity, which is read next
        // as the started intent.
        ActivityController<HealthMateActivity> main = Robolectric.buildActivity(HealthMateActivity.class,
                HealthMateActivity.newIntent(RuntimeEnvironment.getApplication(), R.id.navigation_settings)).setup();
        // The de qualifier gives the main screen a German locale before anything is chosen.
        assertEquals("de", main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, open).setup();
        ShadowLooper.idleMainLooper();
        ((Spinner) settings.get().findViewById(R.id.default_language)).onItemClick(null, null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("en", settings.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        settings.get().onBackPressed();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(settings.get()).getResultCode());

        HealthMateActivity before = main.get();
        // Delivering RESULT_FIRST_USER for the settings intent makes the main screen recreate
        // itself, so the controller returns a new instance.
        shadowOf(before).receiveResult(open, Activity.RESULT_FIRST_USER, null);
        ShadowLooper.idleMainLooper();
        assertNotSame(before, main.get());
        assertEquals("en", main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
