/*
 * Drives the auto-sync alarm receiver by calling it directly with seeded local tables and a
 * signed-in user node. One broadcast starts the backup service with intent type 1000, and running
 * that intent writes the tables under the user's database node. Once app_value_4 is false, the
 * same broadcast starts no service at all.
 */
package com.solvizo.healthmate.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.prefs.AppPreferences;

import com.google.firebase.database.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.profile.RestoreDataActivityTest;
import com.solvizo.healthmate.service.sync.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseSyncReceiverTest {

    @After
    public void close() {
        // Wipes the whole Firebase root and closes the local database so each test starts empty.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void theAutoSyncAlarmRunsTheBackupUnlessAutoSyncIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseBackupServiceTest.seedTables();
        DatabaseReference node = RestoreDataActivityTest.userNode("alarm-token");
        AppPreferences.putBoolean("app_value_6", false);

        new FirebaseSyncReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver tags the service start with intent type 1000; the test hands that exact
        // intent on to run the backup.
        assertEquals(1000, started.getIntExtra("intent_type", -1));
        FirebaseBackupServiceTest.run(started);
        // WEIGHT_TRACKER appearing under the node shows the backup from the alarm path reached the
        // server.
        assertTrue(((Map<?, ?>) RestoreDataActivityTest.stored(node)).containsKey("WEIGHT_TRACKER"));

        // With app_value_4 false the receiver starts nothing, so no service is queued.
        AppPreferences.putBoolean("app_value_4", false);
        new FirebaseSyncReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
