/*
 * Checks the billing validation screen against a fake Play Store. The user is flagged as paid, but
 * the store holds only a subscription that validation does not count as a verified purchase. The
 * user then loses both premium flags and gets app_value_3 set, a shown message, a notification
 * under the Pro icon and a dialog. That dialog's accept button closes the screen with RESULT_OK.
 */
package com.solvizo.healthmate.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.PlayStoreForTests;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.profile.RestoreDataActivityTest;

import app.prefs.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ValidateBillingActivityTest {

    /**
     * Empties the fake store after each test so owned items do not leak into other tests.
     */
    @After
    public void ownNothing() {
        PlayStoreForTests.clear();
    }

    @Test
    public void paidUserWithNothingVerifiedOwnedLosesPremiumWithNoticeAndDialog() throws Exception {
        // Both premium flags start set so the test can see validation clear them.
        AppPreferences.putBoolean("app_value_1", true);
        AppPreferences.putBoolean("common_value_1", true);
        // The only owned item is this monthly subscription, which validation does not accept as
        // keeping Pro.
        PlayStoreForTests.own("subs", "subscription_monthly_2");

        ValidateBillingActivity activity = Robolectric.buildActivity(ValidateBillingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ValidateBillingActivity.class)).setup().get();
        // Validation finishes asynchronously, so the test polls until some message has been shown
        // before it reads the preferences.
        RestoreDataActivityTest.await(() -> BillingActivityTest.shownMessage() != null);

        assertTrue(AppPreferences.getBoolean("app_value_3", false));
        assertFalse(AppPreferences.getBoolean("app_value_1", true));
        assertFalse(AppPreferences.getBoolean("common_value_1", true));
        assertEquals(activity.getString(R.string.info_subscription_cancelled), BillingActivityTest.shownMessage());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the Pro icon's resource id, which the screen uses as
        // the notification id.
        assertNotNull(shadowOf(notifications).getNotification(R.drawable.ic_go_pro));

        // Accepting the dialog is what sets the result and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
