/*
 * Checks what GoogleFitWriter sends to Fit, using a Google account stored as signed in and
 * FitForTests collecting each record as text. Weight and water are written directly, and only once
 * the google_fit_connected flag is set. Food is not written directly: it is scheduled as job 5402
 * for GoogleFitFoodSyncService. The QueuedWork shadow captures the enqueued work item so that the
 * test can run the service's handler on it.
 */
package com.solvizo.healthmate.google_fit.sync;

import static org.junit.Assert.*;

import android.app.job.*;
import android.content.*;

import app.prefs.AppPreferences;

import com.google.android.gms.auth.api.signin.*;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.fitness.FitForTests;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.model2.*;
import com.solvizo.healthmate.profile.LoginActivityTest;
import com.solvizo.healthmate.service.sync.GoogleFitFoodSyncService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitWriterTest {

    /** The job scheduler, keeping the work item enqueued with a job as the system's job queue does. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * The last work item enqueued; it is static so the test can read its intent after
         * insertFood returns.
         */
        static JobWorkItem last;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The item is stored before the normal shadow enqueue runs, so the job still becomes
            // pending as usual.
            last = work;
            return super.enqueue(job, work);
        }
    }

    @After
    public void close() {
        FitForTests.clear();
        DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        DatabaseHelper.closeDatabase();
    }

    /** The Google account Google's sign-in screen keeps on the device after a sign-in. */
    public static void signedInGoogleAccount() throws Exception {
        // The sign-in result built in LoginActivityTest carries the account under
        // googleSignInAccount; saving it as the default account makes it the account the sign-in
        // library reports.
        GoogleSignInAccount account = LoginActivityTest.signInResult("Ann", "ann@example.com").getParcelableExtra("googleSignInAccount");
        Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    @Test
    public void writesWeightHeightFatAndWaterOnlyWhenConnected() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WeightTrackerFragmentTest.user();
        signedInGoogleAccount();
        MealEntry2 weight = WeightTrackerFragmentTest.row(70f, 1000L);
        weight.setBodyFat(20f);
        GoogleFitWriter.insertWeight(app, weight);
        // Before the connected flag is set, insertWeight writes nothing.
        assertTrue(FitForTests.written().isEmpty());

        AppPreferences.putBoolean("google_fit_connected", true);
        // One weight row produces three records: the weight, a height of 1.75 from the profile,
        // and the row's body fat.
        GoogleFitWriter.insertWeight(app, weight);
        BodyMeasurement water = new BodyMeasurement();
        water.setAmount(0.25f);
        // With no repeats set, the amount is written unchanged as 0.25.
        GoogleFitWriter.insertWater(app, water);
        BodyMeasurement glass = new BodyMeasurement();
        glass.setAmount(10f); // fl oz
        // The only difference from the first entry is repeats 1, and this entry is written as 10 ×
        // 0.0295735 = 0.295735.
        glass.setRepeats(1);
        GoogleFitWriter.insertWater(app, glass);
        // The list order is the order of the writes.
        assertEquals(Arrays.asList("weight 70.0", "height 1.75",
                "body fat percentage 20.0", "hydration 0.25", "hydration 0.295735"), FitForTests.written());
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void foodGoesThroughTheFoodSyncJobAsOneNutritionSet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signedInGoogleAccount();
        AppPreferences.putBoolean("google_fit_connected", true);
        DetailedRecord food = new DetailedRecord();
        food.setTitle("Oats");
        // Duration carries the calories here, as the calories=150.0 in the written set shows.
        food.setDuration(150f);
        GoogleFitWriter.insertFood(app, food);
        // insertFood writes nothing itself; it leaves job 5402 pending for the food sync service.
        assertEquals(GoogleFitFoodSyncService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(5402).getService().getClassName());

        // The job system hands the service, on its worker thread, the work item insertFood enqueued.
        GoogleFitFoodSyncService service = Robolectric.setupService(GoogleFitFoodSyncService.class);
        // onHandleWork is not public, so it is reached by reflection.
        Method handle = GoogleFitFoodSyncService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            // Checked exceptions cannot leave the lambda, so they are wrapped.
            try { handle.invoke(service, QueuedWork.last.getIntent()); } catch (Exception e) { throw new RuntimeException(e); }
        });
        worker.start();
        // join waits until the write has finished before the asserts read the records.
        worker.join();
        assertEquals(1, FitForTests.written().size());
        // The whole food goes out as one nutrition record named by its title; the record itself is
        // the failure message.
        assertTrue(FitForTests.written().get(0), FitForTests.written().get(0).matches("nutrition Oats .*calories=150.0.*"));
    }
}
