/*
 * Tests the purchase screen against PlayStoreForTests, which tests fill with owned purchases and
 * which is cleared after each test. startLoaded opens the screen and waits for the product list's
 * adapter. restore taps the restore menu item and waits for a dialog, and shownMessage reads that
 * dialog's message. The cases are a free account, an owned purchase whose signature fails, premium
 * kept from a voucher and a restore while offline.
 */
package com.solvizo.healthmate.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solvizo.healthmate.profile.RestoreDataActivityTest.await;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PlayStoreForTests;
import com.solvizo.healthmate.R;

import app.prefs.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @After
    public void ownNothing() {
        // Clearing owned purchases after each test keeps one test's purchase out of the next.
        PlayStoreForTests.clear();
    }

    static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null until a dialog has been shown, which is what restore waits on.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private static BillingActivity startLoaded() throws InterruptedException {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_view);
        // The adapter is set only after the store answers on another thread, so the test waits for
        // it.
        await(() -> list.getAdapter() != null);
        return activity;
    }

    private static void restore(BillingActivity activity) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_restore);
        await(() -> shownMessage() != null);
    }

    @Test
    public void unpaidStoreListsNoProductAndTheAccountIsFree() throws Exception {
        BillingActivity activity = startLoaded();
        RecyclerView list = activity.findViewById(R.id.list_view);
        // With nothing owned, no product is listed, the status reads "Free" and both premium flags
        // stay off.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Free", ((TextView) activity.findViewById(R.id.account_status)).getText().toString());
        assertFalse(AppPreferences.getBoolean("app_value_1", false));
        assertFalse(AppPreferences.getBoolean("common_value_1", false));
    }

    @Test
    public void restoreRefusesAnOwnedPurchaseWhoseSignatureDoesNotVerify() throws Exception {
        // Both premium flags are set beforehand; the test expects restore to report no previous
        // purchases and clear them both.
        PlayStoreForTests.own("inapp", "go_pro_lifetime");
        AppPreferences.putBoolean("app_value_1", true);
        AppPreferences.putBoolean("common_value_1", true);
        BillingActivity activity = startLoaded();
        restore(activity);

        assertEquals(activity.getString(R.string.error_no_previous_purchases), shownMessage());
        assertFalse(AppPreferences.getBoolean("app_value_1", false));
        assertFalse(AppPreferences.getBoolean("common_value_1", false));
    }

    @Test
    public void restoreKeepsPremiumFromAVoucher() throws Exception {
        AppPreferences.putBoolean("app_value_1", true);
        // With app_value_2 also set, restore is expected to leave both premium flags on even
        // though the store owns nothing.
        AppPreferences.putBoolean("app_value_2", true);
        AppPreferences.putBoolean("common_value_1", true);
        restore(startLoaded());

        assertTrue(AppPreferences.getBoolean("app_value_1", false));
        assertTrue(AppPreferences.getBoolean("common_value_1", false));
    }

    @Test
    public void restoreOfflineSaysNoInternet() throws Exception {
        BillingActivity activity = startLoaded();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the restore dialog report no internet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        restore(activity);

        assertEquals(activity.getString(R.string.error_no_internet), shownMessage());
    }
}
