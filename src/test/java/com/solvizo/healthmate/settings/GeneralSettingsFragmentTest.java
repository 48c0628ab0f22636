package com.solvizo.healthmate.settings;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.profile.RestoreDataActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsFragmentTest {

    @After
    public void close() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    private static DatabaseReference vouchers(String... codes) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("misc").child("vouchers");
        java.util.List<Map<String, String>> list = new java.util.ArrayList<>();
        for (String code : codes) list.add(new HashMap<>(Collections.singletonMap("code", code)));
        ref.setValue(list);
        return ref;
    }

    /** Opens the settings on the general section and redeems the code through its dialog; returns the message shown. */
    private static String redeem(String code) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.frame_container).findViewById(R.id.voucher).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.voucher)).setText(code);
        dialog.findViewById(R.id.redeem).performClick();
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private static Object stored(DatabaseReference ref) {
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    @Test
    public void aKnownVoucherIsConsumedAndSetsTheProFlags() {
        RestoreDataActivityTest.userNode("voucher-token");
        DatabaseReference ref = vouchers("OTHER", "FREE-1");
        String message = redeem("free-1");
        assertEquals(Collections.singletonList(Collections.singletonMap("code", "OTHER")), stored(ref));
        assertTrue(AppPreferences.getBoolean("app_value_1", false));
        assertTrue(AppPreferences.getBoolean("app_value_2", false));
        assertTrue(AppPreferences.getBoolean("common_value_1", false));
        assertTrue(message, message.endsWith(RuntimeEnvironment.getApplication().getString(R.string.info_voucher_applied)));
    }

    @Test
    public void anUnknownVoucherIsRefusedWithTheCodesMessage() {
        RestoreDataActivityTest.userNode("voucher-token");
        vouchers("OTHER");
        assertTrue(redeem("NOPE").endsWith(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_voucher)));
        assertFalse(AppPreferences.getBoolean("app_value_1", false));
    }
}
