package com.solvizo.healthmate.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.prefs.AppPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RestoreDataActivityTest {

    @After
    public void close() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        DatabaseHelper.closeDatabase();
    }

    /** Signs in to the Firebase Auth stand-in and returns the user's node in the database. */
    public static DatabaseReference userNode(String account) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account, null));
        return FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** Idles the main looper until the condition holds: the restore runs on a worker thread. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBackupRefillsTheTablesFetchesThePhotoDerivesGoalsAndOpensTheMainScreen() throws Exception {
        DatabaseReference node = userNode("restore-token");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        StorageReference stored = FirebaseStorage.getInstance().getReference().child("users/x/profile/ProfilePicture.jpg");
        stored.putFile(Uri.fromFile(photo));
        MealEntry profile = new MealEntry();
        profile.setTitle("Ann");
        profile.setNote(stored.toString());
        node.child("PROFILE_DETAILS").setValue(profile);
        ExerciseStats user = new ExerciseStats();
        user.setName("Ann");
        user.setWeight(70f);
        node.child("USER_DETAILS").setValue(user);
        MealEntry2 older = new MealEntry2(), newer = new MealEntry2();
        older.setWeight(72f);
        newer.setWeight(70f);
        node.child("WEIGHT_TRACKER").setValue(Arrays.asList(newer, older));
        SessionRecord goal = new SessionRecord();
        goal.setCount(1);
        goal.setTimestamp(100L);
        goal.setLabel("{\"a\":80,\"c\":70}");
        node.child("GOALS").setValue(Collections.singletonList(goal));

        RestoreDataActivity activity = Robolectric.buildActivity(RestoreDataActivity.class).setup().get();
        await(activity::isFinishing);

        assertEquals("Ann", ProfileDao.getProfile().getTitle());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(ProfileDao.getProfile().getTag()).toPath()));
        assertEquals("Ann", UserDetailsDao.getUserDetails().getName());
        assertEquals(70f, WeightTrackerDao.getLatest().getWeight(), 0.01f);
        assertEquals(2, WeightTrackerDao.getCount());
        assertTrue(AppPreferences.getBoolean("weight_goal_set", false));
        assertEquals(1, AppPreferences.getInt("weight_goal_type", 0));
        assertTrue(AppPreferences.getBoolean("user_created", false));
        assertFalse(AppPreferences.getBoolean("sync_in_progress", true));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthMateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutABackupItOpensCreateUser() throws Exception {
        userNode("nobody-token");
        RestoreDataActivity activity = Robolectric.buildActivity(RestoreDataActivity.class).setup().get();
        await(activity::isFinishing);
        assertNull(ProfileDao.getProfile());
        assertTrue(AppPreferences.getBoolean("log_in_visited", false));
        assertEquals(CreateUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
