/*
 * Robolectric tests of TermsAndConditionsActivity for both intent_type values. With 0, accepting
 * stores terms_and_conditions as true, starts the splash again and finishes. With 1, the accept
 * button and the label are hidden.
 */
package com.solvizo.healthmate.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.prefs.AppPreferences;
import com.solvizo.healthmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** J5: accepting the terms records it and restarts the splash; intent_type 1 is read-only. */
@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsActivityTest {

    private static TermsAndConditionsActivity open(int type) {
        // Builds an explicit intent carrying the requested intent_type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsAndConditionsActivity.class).putExtra("intent_type", type);
        return Robolectric.buildActivity(TermsAndConditionsActivity.class, intent).setup().get();
    }

    @Test
    public void acceptingRecordsTheTermsAndRestartsTheSplash() {
        TermsAndConditionsActivity terms = open(0);
        terms.findViewById(R.id.button_accept).performClick();
        // The default of false means passing proves true was written.
        assertTrue(AppPreferences.getBoolean("terms_and_conditions", false));
        assertEquals(".splash.SplashScreenActivity", shadowOf(terms).getNextStartedActivity().getComponent().getShortClassName());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void readOnlyFromSettingsHasNoAcceptButton() {
        TermsAndConditionsActivity terms = open(1);
        assertEquals(View.GONE, terms.findViewById(R.id.button_accept).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.label).getVisibility());
    }
}
