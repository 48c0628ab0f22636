/*
 * Tests restoring a user's backup from the Firebase database and storage after sign-in. userNode
 * signs in and returns the user's node, and the test writes backup children under it. The restore
 * screen then runs on worker threads until it finishes. await polls for that and stored reads a
 * value back; both are public so other tests can use them. One test covers a full backup, the
 * other an empty node.
 */
package com.solvizo.healthmate.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.Uri;

import app.prefs.AppPreferences;

import com.google.firebase.auth.*;
import com.google.firebase.database.*;
import com.google.firebase.storage.*;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RestoreDataActivityTest {

    @After
    public void close() {
        // Clearing the database root removes every user node written, so the next test sees no
        // backup.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        DatabaseHelper.closeDatabase();
    }

    /** Signs in to the Firebase Auth stand-in; returns the user's node in the database. */
    public static DatabaseReference userNode(String token) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        // The node is users/<uid> for the signed-in user, where the restore screen finds the
        // backup.
        return FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** Idles the main looper until done holds: restore and backup run on worker threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 200 rounds of 25 ms, about five seconds. A timeout is not an error
        // here, so the asserts after it catch a restore that never finished.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // One more idle runs whatever the last background step posted.
        ShadowLooper.idleMainLooper();
    }

    /** The value stored at ref, as the database hands it to a listener. */
    public static Object stored(DatabaseReference ref) throws InterruptedException {
        // The class object marks "no answer yet", since the snapshot value may itself be null for
        // an empty node. The one-element array lets the listener write to it.
        Object[] value = {RestoreDataActivityTest.class};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        await(() -> value[0] != RestoreDataActivityTest.class);
        return value[0];
    }

    @Test
    public void aBackupRefillsTheTablesFetchesThePhotoDerivesGoalsAndOpensTheMainScreen() throws Exception {
        DatabaseReference node = userNode("restore-token");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
        // A three-byte photo file is uploaded so its bytes can be compared after the restore
        // downloads it.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        StorageReference stored = FirebaseStorage.getInstance().getReference().child("users/x/profile/ProfilePicture.jpg");
        stored.putFile(Uri.fromFile(photo));
        MealEntry profile = new MealEntry();
        profile.setTitle("Ann");
        // The profile's note holds the photo's download URL.
        profile.setNote(stored.getDownloadUrl().getResult().toString());
        node.child("PROFILE_DETAILS").setValue(profile);
        MealEntry2 older = new MealEntry2(), newer = new MealEntry2();
        older.setWeight(72f);
        newer.setWeight(70f);
        // The weight list is written newest first: 70, then 72.
        node.child("WEIGHT_TRACKER").setValue(Arrays.asList(newer, older));
        SessionRecord goal = new SessionRecord();
        goal.setCount(1);
        goal.setTimestamp(100L);
        // The goal's label is a JSON string; the goal row is expected to set the two weight-goal
        // preferences checked below.
        goal.setLabel("{\"a\":80,\"c\":70}");
        node.child("GOALS").setValue(Collections.singletonList(goal));

        RestoreDataActivity activity = Robolectric.buildActivity(RestoreDataActivity.class).setup().get();
        await(activity::isFinishing);

        // The profile's tag holds the path of the downloaded copy.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(ProfileDao.getProfile().getTag()).toPath()));
        assertEquals(70f, WeightTrackerDao.getLatest().getWeight(), 0.01f);
        // Both weight rows come back, with 70 as the latest.
        assertEquals(2, WeightTrackerDao.getCount());
        assertTrue(AppPreferences.getBoolean("weight_goal_set", false));
        assertEquals(1, AppPreferences.getInt("weight_goal_type", 0));
        assertTrue(AppPreferences.getBoolean("user_created", false));
        // A scheduled alarm and the start of the main screen show the restore also finished the
        // user's setup.
        assertNotNull(shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertEquals(HealthMateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutABackupItOpensCreateUser() throws Exception {
        userNode("nobody-token");
        RestoreDataActivity activity = Robolectric.buildActivity(RestoreDataActivity.class).setup().get();
        // With no backup under the node, nothing is restored and the screen moves on to profile
        // creation.
        await(activity::isFinishing);
        assertNull(ProfileDao.getProfile());
        assertEquals(CreateUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
