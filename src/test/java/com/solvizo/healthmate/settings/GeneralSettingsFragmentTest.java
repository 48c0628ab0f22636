/*
 * Tests voucher redemption from the settings screen against the list stored at misc/vouchers in
 * the Firebase database. The redeem helper signs a user in, writes the voucher list, opens the
 * settings voucher dialog, types a code and returns the message that follows. A known code,
 * matched regardless of case, is removed from the server list and sets three premium flags. An
 * unknown code shows the invalid-voucher error and sets none.
 */
package com.solvizo.healthmate.settings;

import static org.junit.Assert.*;
import static com.solvizo.healthmate.profile.RestoreDataActivityTest.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.google.firebase.database.*;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model.goal.CodeResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsFragmentTest {

    /**
     * The server list that the redeem dialog reads and that the tests check afterwards.
     */
    private static final DatabaseReference VOUCHERS = FirebaseDatabase.getInstance().getReference().child("misc/vouchers");

    @After
    public void close() { FirebaseDatabase.getInstance().getReference().setValue(null); }

    /** Signed in, with the given vouchers on the server, redeems the code through the settings' dialog; returns the message shown. */
    private static String redeem(String code, String... vouchers) {
        userNode("voucher-token");
        List<CodeResponse> list = new ArrayList<>();
        for (String v : vouchers) {
            CodeResponse voucher = new CodeResponse();
            // Only code is set, which is why the remaining entry is stored back as a one-key map.
            voucher.code = v;
            list.add(voucher);
        }
        VOUCHERS.setValue(list);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        // Runs posted main-looper work before the voucher row is looked up inside the settings
        // container.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.frame_container).findViewById(R.id.voucher).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.voucher)).setText(code);
        dialog.findViewById(R.id.redeem).performClick();
        // Idles the looper so the redeem result can show its message dialog, which is then read.
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void aKnownVoucherIsConsumedAndSetsTheProFlags() throws Exception {
        // Lowercase free-1 still matches FREE-1, while OTHER must remain on the server.
        String message = redeem("free-1", "OTHER", "FREE-1");
        assertTrue(message, message.endsWith(RuntimeEnvironment.getApplication().getString(R.string.info_voucher_applied)));
        assertEquals(Collections.singletonList(Collections.singletonMap("code", "OTHER")), stored(VOUCHERS));
        assertTrue(AppPreferences.getBoolean("app_value_1", false));
        assertTrue(AppPreferences.getBoolean("app_value_2", false));
        assertTrue(AppPreferences.getBoolean("common_value_1", false));
    }

    @Test
    public void anUnknownVoucherIsRefusedWithTheCodesMessage() {
        assertTrue(redeem("NOPE", "OTHER").endsWith(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_voucher)));
        // A refused code leaves app_value_1 unset.
        assertFalse(AppPreferences.getBoolean("app_value_1", false));
    }
}
