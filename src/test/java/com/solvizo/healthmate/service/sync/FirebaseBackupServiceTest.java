/*
 * Tests the backup service against the Firebase database and storage. seedTables and run are
 * shared with other tests. seedTables fills the local tables and a profile photo, and run starts
 * the service and waits until it records completion. A manual sync writes one key per seeded table
 * under the user node and uploads the photo, and its storage URL is kept in the profile entry. An
 * automatic sync with no network schedules a retry job and writes nothing.
 */
package com.solvizo.healthmate.service.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.solvizo.healthmate.profile.RestoreDataActivityTest.*;

import android.app.job.JobScheduler;
import android.content.*;
import android.net.ConnectivityManager;

import app.prefs.AppPreferences;

import com.google.firebase.database.*;
import com.google.firebase.storage.FirebaseStorage;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.model2.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FirebaseBackupServiceTest {

    @After
    public void close() {
        // Clears the whole Firebase root after each test so no user node carries over.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        DatabaseHelper.closeDatabase();
    }

    /** A profile with a photo, the user, two weights and a note, as the app's screens save them. */
    public static void seedTables() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ProfilePic.jpeg");
        // The photo holds three bytes, which are compared after the upload and the download.
        Files.write(photo.toPath(), new byte[]{7, 8, 9});
        MealEntry profile = new MealEntry();
        profile.setTitle("Ann");
        // The profile's tag holds the photo path that the service uploads.
        profile.setTag(photo.getPath());
        ProfileDao.insert(profile);
        // Adds the user row through the weight screen test's helper.
        WeightTrackerFragmentTest.user();
        // Two weight rows, which the backup's WEIGHT_TRACKER list must hold as two entries.
        for (float kg : new float[]{72f, 70f}) {
            MealEntry2 row = new MealEntry2();
            row.setWeight(kg);
            WeightTrackerDao.insert(row);
        }
        WorkoutEntry note = new WorkoutEntry();
        note.setName("Felt good");
        NoteDao.insert3(note);
    }

    /** Runs the service with the intent its caller builds and waits for the completion it records. */
    public static void run(Intent intent) throws Exception {
        Robolectric.buildService(FirebaseBackupService.class, intent).create().startCommand(0, 1);
        // The -1 default means an unset key never passes the check, so await keeps polling until
        // the service writes a positive value.
        await(() -> AppPreferences.getLong("app_value_7", -1L) > 0);
    }

    @Test
    public void syncNowWritesEachTableUnderTheUserAndThePhotoToStorage() throws Exception {
        seedTables();
        DatabaseReference node = userNode("backup-token");
        // wifi_only_sync false lets the manual sync run on whatever network Robolectric reports.
        run(new Intent().putExtra("wifi_only_sync", false));

        Map<?, ?> backup = (Map<?, ?>) stored(node);
        assertEquals(new HashSet<>(Arrays.asList("PROFILE_DETAILS", "USER_DETAILS", "WEIGHT_TRACKER", "NOTES")), backup.keySet());
        assertEquals(2, ((List<?>) backup.get("WEIGHT_TRACKER")).size());
        File back = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.jpg");
        // Key e of the profile entry holds the storage URL. Downloading from it must return the
        // original bytes.
        FirebaseStorage.getInstance().getReferenceFromUrl((String) ((Map<?, ?>) backup.get("PROFILE_DETAILS")).get("e")).getFile(back);
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(back.toPath()));
        // sync_in_progress is cleared once the run ends.
        assertFalse(AppPreferences.getBoolean("sync_in_progress", true));
    }

    @Test
    public void anAutoSyncWithoutNetworkIsLeftToTheRetryJobAndWritesNothing() throws Exception {
        seedTables();
        DatabaseReference node = userNode("offline-token");
        Context app = RuntimeEnvironment.getApplication();
        // Removes the active network before starting with intent type 1000, the start the alarm
        // receiver sends.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildService(FirebaseBackupService.class, new Intent().putExtra("intent_type", 1000)).create().startCommand(0, 1);
        // The first pending job targets the retry job service.
        assertEquals(FirebaseSyncJobService.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
        // Nothing was stored under the user node.
        assertNull(stored(node));
    }
}
