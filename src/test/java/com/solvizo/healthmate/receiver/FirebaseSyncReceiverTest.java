package com.solvizo.healthmate.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.prefs.AppPreferences;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.profile.RestoreDataActivityTest;
import com.solvizo.healthmate.service.sync.FirebaseBackupService;
import com.solvizo.healthmate.service.sync.FirebaseBackupServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseSyncReceiverTest {

    @After
    public void close() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void theAutoSyncAlarmRunsTheBackupUnlessAutoSyncIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseBackupServiceTest.seedTables();
        DatabaseReference node = RestoreDataActivityTest.userNode("alarm-token");
        AppPreferences.putBoolean("app_value_6", false);

        new FirebaseSyncReceiver().onReceive(app, new Intent(app, FirebaseSyncReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FirebaseBackupService.class.getName(), started.getComponent().getClassName());
        assertEquals(1000, started.getIntExtra("intent_type", -1));
        FirebaseBackupServiceTest.run(started);
        assertTrue(FirebaseBackupServiceTest.stored(node).containsKey("WEIGHT_TRACKER"));

        AppPreferences.putBoolean("app_value_4", false);
        new FirebaseSyncReceiver().onReceive(app, new Intent(app, FirebaseSyncReceiver.class));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
