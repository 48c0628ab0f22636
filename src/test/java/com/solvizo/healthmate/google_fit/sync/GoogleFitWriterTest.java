package com.solvizo.healthmate.google_fit.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import app.prefs.AppPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.fitness.FitForTests;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.*;
import com.solvizo.healthmate.profile.LoginActivityTest;
import com.solvizo.healthmate.service.sync.GoogleFitFoodSyncService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitWriterTest {

    @After
    public void close() {
        FitForTests.clear();
        DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        DatabaseHelper.closeDatabase();
    }

    /** The Google account Google's sign-in screen keeps on the device after a sign-in. */
    public static void signedInGoogleAccount() throws Exception {
        GoogleSignInAccount account = LoginActivityTest.signInResult("Ann Lee", "ann@example.com").getParcelableExtra("googleSignInAccount");
        Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    private static MealEntry2 weight(float kg, float fat) {
        MealEntry2 row = new MealEntry2();
        row.setWeight(kg);
        row.setBodyFat(fat);
        return row;
    }

    @Test
    public void writesWeightHeightFatAndWaterOnlyWhenConnectedWithAnAccount() throws Exception {
        WeightTrackerFragmentTest.user();
        Context app = RuntimeEnvironment.getApplication();
        signedInGoogleAccount();
        GoogleFitWriter.insertWeight(app, weight(70f, 20f));
        assertTrue(FitForTests.written().isEmpty());

        AppPreferences.putBoolean("google_fit_connected", true);
        GoogleFitWriter.insertWeight(app, weight(70f, 20f));
        BodyMeasurement water = new BodyMeasurement();
        water.setAmount(0.25f);
        GoogleFitWriter.insertWater(app, water);
        assertEquals(Arrays.asList("com.google.weight 70.0", "com.google.height 1.75",
                "com.google.body.fat.percentage 20.0", "com.google.hydration 0.25"), FitForTests.written());
    }

    @Test
    public void foodGoesThroughTheFoodSyncServiceAsOneNutritionSet() throws Exception {
        signedInGoogleAccount();
        AppPreferences.putBoolean("google_fit_connected", true);
        DetailedRecord food = new DetailedRecord();
        food.setTitle("Oats");
        food.setDuration(150f);
        GoogleFitWriter.insertFood(RuntimeEnvironment.getApplication(), food);
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(GoogleFitFoodSyncService.class.getName(), jobs.getPendingJob(5402).getService().getClassName());
        // The job system hands the service the work item insertFood enqueued.
        Intent work = new Intent().putExtra("intent_item", food).putExtra("intent_type", 1);
        GoogleFitFoodSyncService service = Robolectric.setupService(GoogleFitFoodSyncService.class);
        Method handle = GoogleFitFoodSyncService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            try { handle.invoke(service, work); } catch (Exception e) { throw new RuntimeException(e); }
        });
        worker.start();
        worker.join();
        assertEquals(1, FitForTests.written().size());
        assertTrue(FitForTests.written().get(0), FitForTests.written().get(0).startsWith("com.google.nutrition Oats"));
        assertTrue(FitForTests.written().get(0), FitForTests.written().get(0).contains("calories=150.0"));
    }
}
