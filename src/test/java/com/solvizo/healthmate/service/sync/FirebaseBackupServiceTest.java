package com.solvizo.healthmate.service.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.prefs.AppPreferences;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.*;
import com.solvizo.healthmate.profile.RestoreDataActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseBackupServiceTest {

    @After
    public void close() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        DatabaseHelper.closeDatabase();
    }

    /** A profile with a photo, the user, two weights and a note, as the app's screens save them. */
    public static File seedTables() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper.getDatabase(app);
        File photo = new File(app.getCacheDir(), "ProfilePic.jpeg");
        Files.write(photo.toPath(), new byte[]{7, 8, 9});
        MealEntry profile = new MealEntry();
        profile.setTitle("Ann");
        profile.setTag(photo.getPath());
        ProfileDao.insert(profile);
        ExerciseStats user = new ExerciseStats();
        user.setName("Ann");
        UserDetailsDao.insert(user);
        for (float kg : new float[]{72f, 70f}) {
            MealEntry2 row = new MealEntry2();
            row.setWeight(kg);
            WeightTrackerDao.insert(row);
        }
        WorkoutEntry note = new WorkoutEntry();
        note.setName("Felt good");
        NoteDao.insert3(note);
        return photo;
    }

    /** Runs the service with the intent its caller builds and waits for the completion it records. */
    public static void run(Intent intent) throws Exception {
        Robolectric.buildService(FirebaseBackupService.class, intent).create().startCommand(0, 1);
        RestoreDataActivityTest.await(() -> AppPreferences.getLong("app_value_7", -1L) > 0);
    }

    public static Map<?, ?> stored(DatabaseReference ref) throws Exception {
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        RestoreDataActivityTest.await(() -> value[0] != null);
        return (Map<?, ?>) value[0];
    }

    @Test
    public void syncNowWritesEachTableUnderTheUserAndThePhotoToStorage() throws Exception {
        seedTables();
        DatabaseReference node = RestoreDataActivityTest.userNode("backup-token");
        AppPreferences.putBoolean("sync_in_progress", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirebaseBackupService.class).putExtra("wifi_only_sync", false);
        run(intent);

        Map<?, ?> backup = stored(node);
        assertTrue(backup.keySet().toString(), backup.keySet().containsAll(java.util.Arrays.asList(
                "PROFILE_DETAILS", "USER_DETAILS", "WEIGHT_TRACKER", "NOTES")));
        assertEquals(2, ((java.util.List<?>) backup.get("WEIGHT_TRACKER")).size());
        String photoUrl = (String) ((Map<?, ?>) backup.get("PROFILE_DETAILS")).get("e");
        File back = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.jpg");
        FirebaseStorage.getInstance().getReferenceFromUrl(photoUrl).getFile(back);
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(back.toPath()));
        assertFalse(AppPreferences.getBoolean("sync_in_progress", true));
    }

    @Test
    public void anAutoSyncWithoutNetworkOrWithoutWifiIsLeftToTheJobAndWritesNothing() throws Exception {
        seedTables();
        DatabaseReference node = RestoreDataActivityTest.userNode("offline-token");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(FirebaseBackupService.class, new Intent(app, FirebaseBackupService.class)
                .putExtra("intent_type", 1000).putExtra("wifi_only_sync", true)).create().startCommand(0, 1);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(FirebaseSyncJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        assertEquals(-1L, AppPreferences.getLong("app_value_7", -1L));
        Object[] value = {"unset"};
        node.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        RestoreDataActivityTest.await(() -> !"unset".equals(value[0]));
        assertNull(value[0]);
    }
}
