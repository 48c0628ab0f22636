/*
 * Robolectric tests that open the heart-rate settings through the heart-rate screen's menu and
 * check that its switches write their preferences, and that the camera pulse option is switched
 * off when no camera value has been stored. Each test signs up a user through
 * HealthMateActivityTest before opening the screen, and the database is closed after each test.
 */
package com.solvizo.healthmate.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.ActionMenuView;

import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.base.BaseFragment;
import app.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class HeartRateSettingsFragmentTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /** Opens the settings from the heart-rate screen's menu, in the dialog the app shows them in. */
    private static HeartRateSettingsFragment openFromHeartRateMenu() {
        HealthMateActivityTest.signedUp();
        BaseFragment heartRate = HealthMateActivityTest.screen(R.id.navigation_heart_rate);
        ActionMenuView menu = heartRate.getActivity().findViewById(R.id.action_view);
        menu.getMenu().performIdentifierAction(R.id.action_settings, 0);
        // Idling the main looper runs the work the menu action posted, so the settings fragment
        // exists before the fragment list is read.
        ShadowLooper.idleMainLooper();
        // The settings sit in the dialog helper's child fragment manager; index 0 holds them only
        // while no other child fragment has been added there.
        return (HeartRateSettingsFragment) heartRate.getBaseActivity().dialogHelper.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void theSwitchesSetCameraPulseAndBeep() {
        // A stored camera value of 1, with no enable_camera_pulse value yet, is enough for the
        // pulse switch to open checked.
        AppPreferences.putInt("camera", 1);
        HeartRateSettingsFragment settings = openFromHeartRateMenu();
        assertTrue(settings.cameraPulseSwitch.isChecked());

        settings.beepSoundSwitch.performClick();
        // The default of true means this passes only if a false value was actually written.
        assertFalse(AppPreferences.getBoolean("enable_beep_sound", true));
        settings.cameraPulseSwitch.performClick();
        assertFalse(AppPreferences.getBoolean("enable_camera_pulse", true));
        // Turning the pulse off hides container1 as well as storing false.
        assertEquals(View.GONE, settings.rootView.findViewById(R.id.container1).getVisibility());
        settings.cameraPulseSwitch.performClick();
        // The default here is false, so passing shows the second click wrote true back.
        assertTrue(AppPreferences.getBoolean("enable_camera_pulse", false));
    }

    @Test
    public void withoutACameraThePulseIsTurnedOff() {
        // The pulse is stored as on but no camera value exists; opening the settings, with no
        // click, must reset it to false.
        AppPreferences.putBoolean("enable_camera_pulse", true);
        openFromHeartRateMenu();
        assertFalse(AppPreferences.getBoolean("enable_camera_pulse", true));
    }
}
