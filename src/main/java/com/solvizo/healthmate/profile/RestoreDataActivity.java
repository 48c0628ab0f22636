/*
 * Restores a signed-in user's cloud backup from the Firebase Realtime Database into local tables,
 * then sends the user to the main screen or to profile creation. onCreate checks for a current
 * user, then onInit binds the views and onLoad calls checkUserBackup, which reads users/<uid> once
 * to see whether a PROFILE_DETAILS node exists. If it does, syncUserData attaches a second
 * listener and hands its snapshot to RestoreTask. RestoreTask runs restoreProfile on a worker
 * thread, and restoreProfile then runs restoreAll, where each restore method replaces one local
 * table from one child node. The "sync_in_progress" preference is set true while this runs and
 * cleared on the completion, fallback and cancel paths.
 */
package com.solvizo.healthmate.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.base.BaseActivity;
import app.core.common.base.model.ChipItem;
import app.prefs.AppPreferences;
import com.app.common.core.tracking.ActivityTracker;
import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.dao2.CustomTagDao;
import com.solvizo.healthmate.dao2.FoodDao;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.dao2.MealDao;
import com.solvizo.healthmate.dao2.NoteDao;
import com.solvizo.healthmate.dao2.ProfileDao;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.dao2.SleepDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.model.goal.WeightGoal;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.ItemRecord;
import com.solvizo.healthmate.model2.MealEntry;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model2.MeasurementRecord;
import com.solvizo.healthmate.model2.SessionProgress;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.model2.SleepSchedule;
import com.solvizo.healthmate.model2.WorkoutEntry;
import com.solvizo.healthmate.model2.WorkoutRecord;
import com.solvizo.healthmate.receiver.a.ReminderAlarmScheduler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class RestoreDataActivity extends BaseActivity {

    /**
     * Bound in onInit; shown by onLoad and hidden on completion, on fallback and on task cancel.
     */
    ProgressView progressView;
    /**
     * Starts as the database root; syncUserData replaces it with the users/<uid> node, and
     * onDestroy sets it to null, which RestoreTask checks before removing its listener.
     */
    DatabaseReference databaseRef;
    FirebaseAuth auth;
    /**
     * Node read by checkUserBackup; onDestroy removes both listeners through it.
     */
    DatabaseReference userRef;
    ValueEventListener userListener;
    ValueEventListener syncListener;

    /**
     * Requires a signed-in user; if getCurrentUser() returns null the resulting exception is
     * caught, logged to Crashlytics and the flow falls back to profile creation.
     */
    private void checkUserBackup() {
        try {
            String userId = auth.getCurrentUser().getUid();
            AppPreferences.putBoolean("sync_in_progress", true);
            userRef = databaseRef.child("users").child(userId);
            userRef.addValueEventListener(userListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        // A backup is treated as present only when PROFILE_DETAILS deserializes to
                        // a non-null object; other sections alone do not count.
                        MealEntry profile = snapshot.child("PROFILE_DETAILS").getValue(MealEntry.class);
                        if (profile != null) {
                            syncUserData(new RestoreCallback() {
                                @Override
                                public void onComplete() {
                                    progressView.hide();
                                    AppPreferences.putBoolean("sync_in_progress", false);
                                    AppPreferences.putBoolean("user_created", true);
                                    AppPreferences.putBoolean("log_in_visited", true);
                                    AppPreferences.putBoolean("comment_feature_skipped", true);
                                    AppPreferences.putLong("app_value_7", System.currentTimeMillis());
                                    AppPreferences.putBoolean("app_value_3", false);
                                    CreateUserActivity.scheduleSleepReminder(getActivity());
                                    Intent intent = new Intent(getActivity(), HealthMateActivity.class);
                                    // NEW_TASK with CLEAR_TASK empties the back stack, so the user
                                    // cannot navigate back into this restore screen.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            // No profile in the backup: the login step is marked visited and the
                            // user goes on to create a new profile.
                            AppPreferences.putBoolean("log_in_visited", true);
                            openCreateUser();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        openCreateUser();
                    } finally {
                        // The listener detaches itself after its first snapshot, so a later change
                        // to the user node does not start a second restore; this runs on both the
                        // success and exception paths.
                        databaseRef.child("users").child(userId).removeEventListener(this);
                        databaseRef.removeEventListener(this);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Read refused or cancelled by the server: fall back to creating a profile.
                    openCreateUser();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            openCreateUser();
        }
    }

    /**
     * Common fallback: hides the progress, clears the in-progress flag and replaces the task with
     * the profile creation screen.
     */
    private void openCreateUser() {
        progressView.hide();
        AppPreferences.putBoolean("sync_in_progress", false);
        Intent intent = new Intent(getActivity(), CreateUserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    //Restore Activity Log
    private void restoreActivityLog(DataSnapshot snapshot) {
        // Same pattern as the other list sections: a missing node yields null and leaves the local
        // table untouched; exceptions are printed and swallowed so one bad section does not stop
        // the rest.
        try {
            GenericTypeIndicator<ArrayList<ExerciseRecord>> t = new GenericTypeIndicator<ArrayList<ExerciseRecord>>() {
            };
            ArrayList<ExerciseRecord> list = snapshot.child("ACTIVITY").getValue(t);
            if (list == null) return;
            // The list is inserted in reverse of backup order, e.g. backup [a, b, c] is inserted
            // as c, b, a; the same reversal is applied in every list section.
            Collections.reverse(list);
            // Existing rows are deleted first, so the restored data replaces local data rather
            // than merging with it.
            ActivityDao.deleteAll();
            ActivityDao.insertAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore All
    private void restoreAll(DataSnapshot snapshot, RestoreCallback restoreCallback) {
        // Runs on RestoreTask's worker thread after the profile row is saved; each section handles
        // its own errors, so the callback still fires when some sections fail.
        restoreUserDetails(snapshot);
        restoreWeightTracker(snapshot);
        restoreFoodDiary(snapshot);
        restoreCreatedFood(snapshot);
        restoreMeals(snapshot);
        restoreWaterIntake(snapshot);
        restoreSleep(snapshot);
        restoreHeartRate(snapshot);
        restoreGoals(snapshot);
        restoreActivityLog(snapshot);
        restoreReminders(snapshot);
        restoreNotes(snapshot);
        restoreCustomTags(snapshot);

        // restoreAll runs on RestoreTask's worker thread; the callback touches views and starts
        // the main screen, so it runs on the main thread.
        if (restoreCallback != null) runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restoreCallback.onComplete();
            }
        });
    }

    //Sync User Data
    private void syncUserData(RestoreCallback restoreCallback) {
        // databaseRef is replaced by the user node here, so from now on it no longer points at the
        // root; RestoreTask later removes syncListener from it.
        String userId = auth.getCurrentUser().getUid();
        databaseRef = databaseRef.child("users").child(userId);
        AppPreferences.putBoolean("sync_in_progress", true);
        databaseRef.addValueEventListener(syncListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The listener passes itself to the task, and the task removes it in
                // doInBackground's finally block so only the first snapshot is restored.
                new RestoreTask(snapshot, this, restoreCallback).execute();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Same fallback as checkUserBackup when the read is refused.
                openCreateUser();
            }
        });
    }

    //Restore Created Food
    private void restoreCreatedFood(DataSnapshot snapshot) {
        try {
            GenericTypeIndicator<ArrayList<MeasurementRecord>> t = new GenericTypeIndicator<ArrayList<MeasurementRecord>>() {
            };
            ArrayList<MeasurementRecord> list = snapshot.child("CREATED_FOOD").getValue(t);
            if (list == null) return;
            Collections.reverse(list);
            FoodDao.deleteAll();
            FoodDao.insertAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore Profile
    private boolean restoreProfile(DataSnapshot snapshot, RestoreCallback restoreCallback) {
        // Returns true once the profile is saved and restoreAll has run; returns false when there
        // is no profile or an exception reaches the outer catch, and in that case the callback is
        // never called.
        try {
            MealEntry profile = snapshot.child("PROFILE_DETAILS").getValue(MealEntry.class);
            if (profile == null) return false;
            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
            // Makes sure the cache directory exists before downloads write into it; failures here
            // are ignored and surface later as download errors.
            try {
                File file = getCacheDir();
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
            }
            // A blank note means no remote photo, so the profile is saved unchanged.
            if (TextInputUtils.isBlank(profile.getNote())) {
                ProfileDao.deleteAll();
                ProfileDao.insert(profile);
            } else {
                try {
                    String fileName = "ProfilePic.jpeg";
                    fileName = fileName.replaceAll(" ", "");
                    // The note holds a Firebase Storage URL; getReferenceFromUrl throws for a
                    // malformed one, and that exception is caught below so the profile is still
                    // saved without a local photo.
                    StorageReference profileStorage = firebaseStorage.getReferenceFromUrl(profile.getNote());
                    File mainDir = new File(getCacheDir(), fileName);
                    if (mainDir.exists()) {
                        mainDir.delete();
                    }
                    mainDir.createNewFile();
                    // Tasks.await blocks until the download finishes and cannot be called on the
                    // main thread, which is why this method runs inside RestoreTask.
                    long totalByteCount = Tasks.await(profileStorage.getFile(mainDir)).getTotalByteCount();
                    // The tag is set to the local file path only when bytes were actually written;
                    // a zero-byte result leaves the tag as it came from the backup.
                    if (totalByteCount > 0) {
                        profile.setTag(mainDir.getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ProfileDao.deleteAll();
                ProfileDao.insert(profile);
            }
            restoreAll(snapshot, restoreCallback);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // openCreateUser touches views and starts an activity, so it is posted to the main
            // thread from this worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openCreateUser();
                }
            });
        }
        return false;
    }

    //Restore Food Diary
    private void restoreFoodDiary(DataSnapshot snapshot) {
        try {

            GenericTypeIndicator<ArrayList<DetailedRecord>> t = new GenericTypeIndicator<ArrayList<DetailedRecord>>() {
            };
            ArrayList<DetailedRecord> list = snapshot.child("FOOD_DIARY").getValue(t);
            if (list == null) return;
            Collections.reverse(list);

            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
            try {
                File file = getCacheDir();
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
            }

            // Entries whose comment is non-empty carry a Storage URL for a photo; each one is
            // downloaded sequentially and blocks the worker thread.
            for (DetailedRecord item : list) {
                if (item.getComment() != null && item.getComment().length() > 0) {
                    try {
                        // Title " Oat Bowl " becomes "Oat Bowl_<suffix>.jpg" and then
                        // "OatBowl_<suffix>.jpg"; the unique suffix keeps entries with the same
                        // title from overwriting each other's file.
                        String fileName = item.getTitle().trim() + "_" + ChartFormatter.getUniqueSuffix() + ".jpg";
                        fileName = fileName.replaceAll(" ", "");
                        StorageReference profileStorage = firebaseStorage.getReferenceFromUrl(item.getComment());
                        File mainDir = new File(getCacheDir(), fileName);
                        if (mainDir.exists()) {
                            mainDir.delete();
                        }
                        mainDir.createNewFile();
                        long totalByteCount = Tasks.await(profileStorage.getFile(mainDir)).getTotalByteCount();
                        if (totalByteCount > 0) {
                            // Only a successful non-empty download sets the location; a null title
                            // or a failed download is caught per item, and that entry is still
                            // saved without a local photo.
                            item.setLocation(mainDir.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Deleting and inserting happen after all downloads, so the table is replaced once
            // with the fully prepared list.
            FoodDiaryDao.deleteAllFoods();
            FoodDiaryDao.insertFoods(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore Goals
    private void restoreGoals(DataSnapshot snapshot) {
        try {
            GenericTypeIndicator<ArrayList<SessionRecord>> t = new GenericTypeIndicator<ArrayList<SessionRecord>>() {
            };
            ArrayList<SessionRecord> list = snapshot.child("GOALS").getValue(t);
            if (list == null) return;
            Collections.reverse(list);
            GoalDao.deleteAllGoals();
            GoalDao.insertGoals(list);
            // Starting at 0 means only goals with a positive timestamp can become the current
            // weight goal.
            long currentWeightGoalDate = 0;
            String currentWeightGoal = null;
            for (SessionRecord session : list) {
                // Counts 1 and 2 are both treated as weight goals; the one with the latest
                // timestamp wins, and on equal timestamps the earlier entry is kept because the
                // comparison is strict.
                if ((session.getCount() == 2) || (session.getCount() == 1)) {
                    if (session.getTimestamp() > currentWeightGoalDate) {
                        currentWeightGoalDate = session.getTimestamp();
                        currentWeightGoal = session.getLabel();
                    }
                }
                // Any goal with count 3 marks the water goal as set; several such goals just set
                // the same flag again.
                if (session.getCount() == 3) {
                    AppPreferences.putBoolean("water_goal_set", true);
                }
            }

            if (currentWeightGoal != null) {
                Type listType = new TypeToken<WeightGoal>() {
                }.getType();
                // The label holds the goal as JSON, which Gson maps back to a WeightGoal.
                WeightGoal savedGoal = new Gson().fromJson(currentWeightGoal, listType);
                AppPreferences.putBoolean("weight_goal_set", true);
                // Starting 60 with goal 65 gives type 2; starting 80 with goal 70 gives type 1;
                // equal weights also give type 1.
                if (savedGoal.getStartingWeight() < savedGoal.getGoalWeight()) {
                    AppPreferences.putInt("weight_goal_type", 2);
                } else {
                    AppPreferences.putInt("weight_goal_type", 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore Heart Rate
    private void restoreHeartRate(DataSnapshot snapshot) {
        try {
            GenericTypeIndicator<ArrayList<WorkoutRecord>> t = new GenericTypeIndicator<ArrayList<WorkoutRecord>>() {
            };
            ArrayList<WorkoutRecord> list = snapshot.child("HEART_RATE").getValue(t);
            if (list == null) return;
            Collections.reverse(list);
            HeartRateDao.deleteAll();
            HeartRateDao.saveAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore Meals
    private void restoreMeals(DataSnapshot snapshot) {
        try {
            GenericTypeIndicator<ArrayList<ItemRecord>> t = new GenericTypeIndicator<ArrayList<ItemRecord>>() {
            };
            ArrayList<ItemRecord> list = snapshot.child("MEALS").getValue(t);
            if (list == null) return;
            Collections.reverse(list);
            MealDao.deleteAllMeals();
            MealDao.insertMeals(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore Notes
    private void restoreNotes(DataSnapshot snapshot) {
        try {
            GenericTypeIndicator<ArrayList<WorkoutEntry>> t = new GenericTypeIndicator<ArrayList<WorkoutEntry>>() {
            };
            ArrayList<WorkoutEntry> list = snapshot.child("NOTES").getValue(t);
            if (list == null) return;
            Collections.reverse(list);
            NoteDao.deleteAll();
            NoteDao.saveAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore Reminders
    private void restoreReminders(DataSnapshot snapshot) {
        try {
            GenericTypeIndicator<ArrayList<SleepSchedule>> t = new GenericTypeIndicator<ArrayList<SleepSchedule>>() {
            };
            ArrayList<SleepSchedule> list = snapshot.child("REMINDER").getValue(t);
            if (list == null) return;
            // Each schedule rebuilds its day selection from the JSON kept in its label before it
            // is saved.
            for (SleepSchedule schedule : list) {
                schedule.loadDaysFromJson(schedule.getLabel());
            }
            Collections.reverse(list);
            ReminderDao.deleteAll();
            ReminderDao.saveAll(list);
            // Alarms are scheduled only after the rows are saved, so they are built from the
            // restored reminders.
            ReminderAlarmScheduler.scheduleReminder(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore Sleep
    private void restoreSleep(DataSnapshot snapshot) {
        try {
            GenericTypeIndicator<ArrayList<SessionProgress>> t = new GenericTypeIndicator<ArrayList<SessionProgress>>() {
            };
            ArrayList<SessionProgress> list = snapshot.child("SLEEP").getValue(t);
            if (list == null) return;
            Collections.reverse(list);
            SleepDao.deleteAll();
            SleepDao.insertAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore Custom Tags
    private void restoreCustomTags(DataSnapshot snapshot) {
        try {
            GenericTypeIndicator<ArrayList<ChipItem>> t = new GenericTypeIndicator<ArrayList<ChipItem>>() {
            };
            ArrayList<ChipItem> list = snapshot.child("CUSTOM_TAGS").getValue(t);
            if (list == null) return;
            Collections.reverse(list);
            CustomTagDao.deleteAll();
            CustomTagDao.insertAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore User Details
    private void restoreUserDetails(DataSnapshot snapshot) {
        try {
            // Stored as a single object rather than a list, so there is nothing to reverse.
            ExerciseStats userDetails = snapshot.child("USER_DETAILS").getValue(ExerciseStats.class);
            if (userDetails == null) return;
            UserDetailsDao.deleteAll();
            UserDetailsDao.insert(userDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore Water Intake
    private void restoreWaterIntake(DataSnapshot snapshot) {
        try {
            GenericTypeIndicator<ArrayList<BodyMeasurement>> t = new GenericTypeIndicator<ArrayList<BodyMeasurement>>() {
            };
            ArrayList<BodyMeasurement> list = snapshot.child("WATER_INTAKE").getValue(t);
            if (list == null) return;
            Collections.reverse(list);
            WaterIntakeDao.deleteAll();
            WaterIntakeDao.insertAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Restore Weight Tracker
    private void restoreWeightTracker(DataSnapshot snapshot) {
        try {
            GenericTypeIndicator<ArrayList<MealEntry2>> t = new GenericTypeIndicator<ArrayList<MealEntry2>>() {
            };
            ArrayList<MealEntry2> list = snapshot.child("WEIGHT_TRACKER").getValue(t);
            if (list == null) return;
            Collections.reverse(list);
            WeightTrackerDao.deleteAll();
            WeightTrackerDao.saveAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        //Do Nothing
    }

    @Override
    public void onInit() {
        super.onInit();
        LabelView backupText = findViewById(R.id.label);
        progressView = findViewById(R.id.progress_view);
        backupText.setText(R.string.info_backup_data);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        progressView.show();
        checkUserBackup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_backup_restore);
        databaseRef = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            Intent intent = new Intent(this.getActivity(), CreateUserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            onInit();
            onLoad();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.forActivity(this).stop();
        try {
            if (userRef != null) {
                if (userListener != null) userRef.removeEventListener(userListener);
                if (syncListener != null) userRef.removeEventListener(syncListener);
            }
            databaseRef = null;
            auth = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.forActivity(this).start();
    }

    @Override
    protected void onStop() {
        ActivityTracker.forActivity(this).stop();
        super.onStop();
    }

    /**
     * Called once restoreAll finishes, always on the main thread.
     */
    interface RestoreCallback {
        void onComplete();
    }

    @SuppressLint("StaticFieldLeak")
    private class RestoreTask extends AsyncTask<Void, Void, Boolean> {

        DataSnapshot snapshot;
        ValueEventListener listener;
        RestoreCallback callback;


        RestoreTask(DataSnapshot snapshot, ValueEventListener listener, RestoreCallback callback) {
            this.snapshot = snapshot;
            this.listener = listener;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The boolean from restoreProfile is ignored; completion is signalled only through
                // the callback.
                restoreProfile(snapshot, callback);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Removes the sync listener in every case so it cannot start another restore; this
                // is skipped after onDestroy has set databaseRef to null.
                if (databaseRef != null) {
                    databaseRef.removeEventListener(listener);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressView.hide();
            AppPreferences.putBoolean("sync_in_progress", false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, calling DatabaseHelper.getDatabase
            // with the application context before any DAO write.
            DatabaseHelper.getDatabase(getApplicationContext());
            AppPreferences.putBoolean("sync_in_progress", true);
        }
    }
}
