/*
 * Tests that UpdateWaterContainerActivity saves a new full-glass size only when the app_value_1
 * preference is true. editFullGlass() opens the screen, types 0.4 into the second container and
 * presses done.
 */
package com.solvizo.healthmate.diary.water;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.solvizo.healthmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class UpdateWaterContainerActivityTest {

    private static UpdateWaterContainerActivity editFullGlass() {
        UpdateWaterContainerActivity activity = Robolectric.buildActivity(UpdateWaterContainerActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.container2)).setText("0.4");
        activity.findViewById(R.id.done).performClick();
        return activity;
    }

    @Test
    public void onlyPremiumSavesTheSizeInLitresAndOunces() {
        assertFalse(editFullGlass().isFinishing());
        // Without the preference the screen stays open and no litre value is stored, so the -1
        // default comes back.
        assertEquals(-1f, AppPreferences.getFloat("water_full_glass_litre", -1f), 0f);
        AppPreferences.putBoolean("app_value_1", true);
        assertTrue(editFullGlass().isFinishing());
        assertEquals(0.4f, AppPreferences.getFloat("water_full_glass_litre", -1f), 0.001f);
        // 0.4 L is about 13.53 US fluid ounces, and the 0.1 tolerance allows the stored value to
        // be rounded.
        assertEquals(13.5f, AppPreferences.getFloat("water_full_glass_oz", -1f), 0.1f);
    }
}
