/*
 * Sends the app's health records to Google Fit for the signed-in Google account, and hands food
 * records to a background sync service instead of writing them here. Each public entry point first
 * calls isConnected, which needs both the stored "google_fit_connected" flag and a last signed-in
 * account, and returns silently if either is missing. Records become DataSource, DataPoint and
 * DataSet objects and go through the Sessions client (activities and workouts) or the History
 * client (heart rate, water, weight, height, body fat). Each request returns a Task, so the
 * methods return before Fit answers. Exceptions thrown while a request is built, and failures on
 * tasks that have a failure listener, are printed and sent to Crashlytics with
 * getPlayServicesVersion when the account has an email; listener failures of type ApiException are
 * dropped.
 */
package com.solvizo.healthmate.google_fit.sync;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.fitness.Fitness;
import app.prefs.AppPreferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model2.WorkoutRecord;
import com.solvizo.healthmate.service.sync.GoogleFitFoodSyncService;
import com.solvizo.healthmate.util.UnitConverter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static methods and no fields, so each call reads the sign-in state and preferences
 * again.
 */
public class GoogleFitWriter {

    
    /**
     * Writes one exercise record as a Fit session. The session covers the minutes that end at the
     * record's creation time and holds a calories data set and an activity segment data set.
     * Records whose level is 11 go to insertWorkout instead.
     */
    public static void insertActivity ( final Context context, ExerciseRecord data ) {

        if ( !isConnected(context) )
            return;

        // Level 11 records go to insertWorkout, which stores a workout exercise data set in place
        // of an activity segment. The connection check has already passed, and insertWorkout does
        // not run it again.
        if ( data.getLevel() == 11 ) {
            insertWorkout(context, data);
            return;
        }
        // minutes to milliseconds
        long duration = data.getRepeats() * 60 * 1000 ;
        // With getRepeats() of 45 the duration is 2,700,000 ms, so both data points and the
        // session span createdAt − 2,700,000 to createdAt.
        try {
            DataSource.Builder builder1 = new DataSource.Builder();
            builder1.setAppPackageName(context);
            builder1.setDataType(DataType.TYPE_CALORIES_EXPENDED);
            // Source type 0 is shared by the weight, height, water and heart-rate sources. The
            // body fat sources further down use 1.
            builder1.setType(0);
            final DataSource dataSource1 = builder1.build();
            DataPoint dataPoint1 = DataPoint.create(dataSource1);
            dataPoint1.setTimeInterval(data.getCreatedAt() - duration, data.getCreatedAt(), TimeUnit.MILLISECONDS);
            // The calorie value is taken from getSets() and stored as a float.
            dataPoint1.getValue(Field.FIELD_CALORIES).setFloat(data.getSets());
            DataSet dataSet1 = DataSet.create(dataSource1);
            dataSet1.add(dataPoint1);

            DataSource.Builder builder2 = new DataSource.Builder();
            builder2.setAppPackageName(context);
            builder2.setDataType(DataType.TYPE_ACTIVITY_SEGMENT);
            builder2.setType(0);
            final DataSource dataSource2 = builder2.build();

            DataPoint dataPoint2 = DataPoint.create(dataSource2);
            dataPoint2.setTimeInterval(data.getCreatedAt() - duration, data.getCreatedAt(), TimeUnit.MILLISECONDS);
            // The activity comes from getNotes(), the same string the session gets below, so the
            // segment and the session name the same activity.
            dataPoint2.getValue(Field.FIELD_ACTIVITY).setActivity(data.getNotes());
            DataSet dataSet2 = DataSet.create(dataSource2);
            dataSet2.add(dataPoint2);

            Session.Builder sessionBuilder = new Session.Builder();
            sessionBuilder.setName( data.getTitle() );
            // The identifier is the package name, a dash and the current wall-clock milliseconds,
            // so it depends only on the moment of the call, not on the record.
            sessionBuilder.setIdentifier( context.getPackageName()+ "-"+ System.currentTimeMillis() );
            sessionBuilder.setActivity( data.getNotes() );
            sessionBuilder.setStartTime(  data.getCreatedAt() - duration, TimeUnit.MILLISECONDS );
            sessionBuilder.setEndTime( data.getCreatedAt(), TimeUnit.MILLISECONDS );
            // Active time equals the whole start-to-end span, so the session records no idle time.
            sessionBuilder.setActiveTime( duration, TimeUnit.MILLISECONDS );
            
            // A description is set only when getUri() is non-null; otherwise the session has none.
            if ( data.getUri() != null )
                sessionBuilder.setDescription( data.getUri() );
            
            final Session session = sessionBuilder.build();

            com.google.android.gms.fitness.request.SessionInsertRequest.Builder insertRequestBuilder = new com.google.android.gms.fitness.request.SessionInsertRequest.Builder();
            insertRequestBuilder.setSession(session);
            insertRequestBuilder.addDataSet(dataSet2);
            insertRequestBuilder.addDataSet(dataSet1);
            // Both data sets share the session's exact time span, which the session insert bundles
            // with the session itself.
            final com.google.android.gms.fitness.request.SessionInsertRequest insertRequest = insertRequestBuilder.build();

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            // Only failure is observed on the returned Task; nothing is done on success.
            Fitness.getSessionsClient(context, account)
                    .insertSession(insertRequest)
                    .addOnFailureListener(new OnFailureListener() {
                        // An ApiException is dropped silently. So are failures while
                        // account.getEmail() is null. Anything else is passed to Crashlytics together
                        // with the Play Services version and a label.
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            if ( e instanceof ApiException )
                                return;
                            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                            if (account.getEmail() == null)
                                return;
                            Crashlytics.log( getPlayServicesVersion(context) ) ;
                            Crashlytics.log( "Activity - Failure");
                            Crashlytics.logException(e);

                        }
                    });
        } catch ( Exception e ) {

            // Catches only exceptions thrown while building the request or starting the call.
            // Failures that Fit reports later arrive in the listener above.
            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if ( account.getEmail() == null)
                return;
            Crashlytics.log( getPlayServicesVersion(context) ) ;
            // Unlike the listener, this path also logs the record's title2 and the computed
            // duration in milliseconds.
            Crashlytics.log( "Activity Name = " + data.title2 ) ;
            Crashlytics.log( "Activity Time = " + duration ) ;
            Crashlytics.logException(e);

        }
    }

    
    /**
     * Does no Fit work itself. It wraps the record in an Intent under "intent_item" with
     * "intent_type" 1 and enqueues it on GoogleFitFoodSyncService, which must read the same keys.
     */
    public static void insertFood ( Context context, DetailedRecord data ) {

        if ( !isConnected(context) )
            return;
        Intent intent = new Intent();
        intent.putExtra("intent_item", data);
        intent.putExtra("intent_type", 1);
        // The insert happens later in the service, so its outcome never reaches this caller.
        GoogleFitFoodSyncService.enqueueFoodSync(context, intent);
    }

    
    /**
     * Inserts one heart-rate sample at the record's logged time through the History client. The
     * value from getHeartRate() is stored as beats per minute.
     */
    public static void insertHeartRate ( final Context context, WorkoutRecord record ) {

        if ( !isConnected(context) )
            return;
        try {
            DataSource.Builder dataSourceBuilder = new DataSource.Builder();
            dataSourceBuilder.setAppPackageName(context);
            dataSourceBuilder.setDataType(DataType.TYPE_HEART_RATE_BPM);
            dataSourceBuilder.setName( context.getString( R.string.title_heart_rate ) );
            dataSourceBuilder.setType(0);
            final DataSource dataSource = dataSourceBuilder.build();

            DataPoint dataPoint = DataPoint.create(dataSource);
            // A single instant, not a time span like the session inserts use.
            dataPoint.setTimestamp(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            dataPoint.getValue(Field.FIELD_BPM).setFloat(record.getHeartRate());
            DataSet dataSet = DataSet.create(dataSource);
            dataSet.add(dataPoint);

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            Fitness.getHistoryClient(context, account)
                    .insertData(dataSet)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Filters the same way as the activity listener, but logs under the
                            // "Heart Rate - Failure" label.
                            e.printStackTrace();
                            if ( e instanceof ApiException )
                                return;
                            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                            if (account.getEmail() == null)
                                return;
                            Crashlytics.log( getPlayServicesVersion(context) ) ;
                            Crashlytics.log( "Heart Rate - Failure");
                            Crashlytics.logException(e);

                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account.getEmail() == null)
                return;
            // Thrown errors get the plain "Heart Rate" label, so they can be told apart from
            // asynchronous failures.
            Crashlytics.log( getPlayServicesVersion(context) ) ;
            Crashlytics.log( "Heart Rate");
            Crashlytics.logException(e);

        }
    }

    
    /**
     * Inserts one hydration sample. A null record is ignored, but only after the connection check
     * has run.
     */
    public static void insertWater ( final Context context, BodyMeasurement record ) {

        if ( !isConnected(context) )
            return;
        if ( record == null )
            return;
        try {
            DataSource.Builder dataSourceBuilder = new DataSource.Builder();
            dataSourceBuilder.setAppPackageName(context);
            dataSourceBuilder.setDataType(DataType.TYPE_HYDRATION);
            dataSourceBuilder.setName( context.getString( R.string.title_water ) );
            dataSourceBuilder.setType(0);
            final DataSource dataSource = dataSourceBuilder.build();

            // A non-zero unit is treated as fluid ounces. The amount is converted to litres in
            // place on the caller's object, so the caller sees the converted value afterwards, and
            // repeats is set to 0. The unit field itself is not changed here.
            if ( record.getUnit() != 0 ) {
                record.setAmount( UnitConverter.flOzToLitres( record.getAmount() ) );
                record.setRepeats( 0 );
            }

            DataPoint dataPoint = DataPoint.create(dataSource);
            dataPoint.setTimestamp(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            // Fit hydration volume is in litres, which is why the conversion above runs first.
            dataPoint.getValue(Field.FIELD_VOLUME).setFloat( record.getAmount() );
            DataSet dataSet = DataSet.create(dataSource);
            dataSet.add(dataPoint);

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            Fitness.getHistoryClient(context, account)
                    .insertData(dataSet)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Filters the same way as the other listeners and labels failures
                            // "Water - Failure".
                            e.printStackTrace();
                            if ( e instanceof ApiException )
                                return;
                            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                            if (account.getEmail() == null)
                                return;
                            Crashlytics.log( getPlayServicesVersion(context) ) ;
                            Crashlytics.log( "Water - Failure");
                            Crashlytics.logException(e);

                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account.getEmail() == null)
                return;
            Crashlytics.log( getPlayServicesVersion(context) ) ;
            Crashlytics.log( "Water");
            Crashlytics.logException(e);

        }
    }

    
    /**
     * Asks Fit to delete the weight and body fat values stored at this entry's timestamp field. No
     * new data is written.
     */
    public static void deleteWeight ( final Context context, MealEntry2 record ) {

        if ( !isConnected(context) )
            return;
        try {

            com.google.android.gms.fitness.request.DataDeleteRequest.Builder deleteRequestBuilder = new com.google.android.gms.fitness.request.DataDeleteRequest.Builder();
            deleteRequestBuilder.addDataType(DataType.TYPE_WEIGHT);
            deleteRequestBuilder.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE);
            // The window starts at record.timestamp and is one millisecond wide, so it targets
            // only points stamped at that exact millisecond.
            deleteRequestBuilder.setTimeInterval(record.timestamp, record.timestamp +1, TimeUnit.MILLISECONDS);

            final com.google.android.gms.fitness.request.DataDeleteRequest deleteRequest = deleteRequestBuilder.build();


            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            // Only completion is observed, and a failed delete is neither printed nor logged. Only
            // exceptions thrown before the call returns reach the catch block below.
            Fitness.getHistoryClient(context, account)
                    .deleteData(deleteRequest)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task <Void> task) {

                            if (task.isSuccessful()) {

                                // The result type is Void, so this read has no effect and nothing
                                // further happens on success.
                                task.getResult();
                            }
                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account.getEmail() == null)
                return;
            Crashlytics.log( getPlayServicesVersion(context) ) ;
            Crashlytics.log( "Weight");
            Crashlytics.logException(e);

        }


    }

    /**
     * The batch form of insertFood. The list goes under "intent_items" with "intent_type" 2, so
     * the service can tell single and list requests apart by type.
     */
    public static void insertFoodList ( Context context, ArrayList<DetailedRecord> data ) {

        if ( !isConnected(context) )
            return;
        Intent intent = new Intent();
        intent.putExtra("intent_items", data);
        intent.putExtra("intent_type", 2);
        GoogleFitFoodSyncService.enqueueFoodSync(context, intent);
    }

    /**
     * True only when the "google_fit_connected" preference is set and GoogleSignIn has a last
     * signed-in account. Granted Fit scopes are not checked here.
     */
    private static boolean isConnected( Context context ) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        return (AppPreferences.getBoolean( "google_fit_connected" , false) )
                && (googleSignInAccount != null) ;
    }

    /**
     * Reads the versionName of the "com.google.android.gms" package for crash logs. Returns
     * "Version Not Available" when that package is not found.
     */
    public static String getPlayServicesVersion (Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return "Play Services Version : " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Version Not Available";
        }
    }

    /**
     * Uses the same session layout as insertActivity, but the second data set is a workout
     * exercise entry instead of an activity segment. It is reached only from insertActivity, after
     * that method's connection check.
     */
    private static void insertWorkout (final Context context, ExerciseRecord data ) {

        // minutes to milliseconds
        long duration = data.getRepeats() * 60 * 1000 ;
        try {
            DataSource.Builder builder1 = new DataSource.Builder();
            builder1.setAppPackageName(context);
            builder1.setDataType(DataType.TYPE_CALORIES_EXPENDED);
            builder1.setType(0);
            final DataSource dataSource1 = builder1.build();
            DataPoint dataPoint1 = DataPoint.create(dataSource1);
            dataPoint1.setTimeInterval(data.getCreatedAt() - duration, data.getCreatedAt(), TimeUnit.MILLISECONDS);
            dataPoint1.getValue(Field.FIELD_CALORIES).setFloat(data.getSets());
            DataSet dataSet1 = DataSet.create(dataSource1);
            dataSet1.add(dataPoint1);

            DataSource.Builder builder2 = new DataSource.Builder();
            builder2.setAppPackageName(context);
            // Workout exercise points carry the exercise name and the duration, both filled in
            // below.
            builder2.setDataType(DataType.TYPE_WORKOUT_EXERCISE);
            builder2.setType(0);
            final DataSource dataSource2 = builder2.build();

            DataPoint dataPoint2 = DataPoint.create(dataSource2);
            dataPoint2.setTimeInterval(data.getCreatedAt() - duration, data.getCreatedAt(), TimeUnit.MILLISECONDS);
            // The exercise name is getNotes(), which is also the session's activity string.
            dataPoint2.getValue(Field.FIELD_EXERCISE).setString(data.getNotes());
            // The duration field receives the span in milliseconds, cast to int. For example, 45
            // minutes gives 2,700,000.
            dataPoint2.getValue(Field.FIELD_DURATION).setInt((int) duration );
            DataSet dataSet2 = DataSet.create(dataSource2);
            dataSet2.add(dataPoint2);

            Session.Builder sessionBuilder = new Session.Builder();
            sessionBuilder.setName( data.getTitle() );
            sessionBuilder.setIdentifier( context.getPackageName()+ "-"+ System.currentTimeMillis() );
            sessionBuilder.setActivity( data.getNotes() );
            sessionBuilder.setStartTime(  data.getCreatedAt() - duration, TimeUnit.MILLISECONDS );
            sessionBuilder.setEndTime( data.getCreatedAt(), TimeUnit.MILLISECONDS );
            sessionBuilder.setActiveTime( duration, TimeUnit.MILLISECONDS );

            if ( data.getUri() != null )
                sessionBuilder.setDescription( data.getUri() );

            final Session session = sessionBuilder.build();

            com.google.android.gms.fitness.request.SessionInsertRequest.Builder insertRequestBuilder = new com.google.android.gms.fitness.request.SessionInsertRequest.Builder();
            insertRequestBuilder.setSession(session);
            insertRequestBuilder.addDataSet(dataSet2);
            insertRequestBuilder.addDataSet(dataSet1);
            final com.google.android.gms.fitness.request.SessionInsertRequest insertRequest = insertRequestBuilder.build();

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            Fitness.getSessionsClient(context, account)
                    .insertSession(insertRequest)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Filters the same way as the activity listener and labels failures
                            // "Workout - Failure".
                            e.printStackTrace();
                            if ( e instanceof ApiException )
                                return;
                            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                            if (account.getEmail() == null)
                                return;
                            Crashlytics.log( getPlayServicesVersion(context) ) ;
                            Crashlytics.log( "Workout - Failure");
                            Crashlytics.logException(e);

                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if ( account.getEmail() == null)
                return;
            Crashlytics.log( getPlayServicesVersion(context) ) ;
            // Like insertActivity's catch block, this logs the record's title2 and the duration in
            // milliseconds.
            Crashlytics.log( "Workout Name = " + data.title2 ) ;
            Crashlytics.log( "Workout Time = " + duration ) ;
            Crashlytics.logException(e);

        }
    }
    
    /**
     * Writes three separate History inserts for one entry: weight, the user's stored height, and
     * body fat. All three are stamped with the entry's logged time.
     */
    public static void insertWeight ( final Context context, MealEntry2 record ) {
        if ( !isConnected(context) )
            return;
        try {
            DataSource.Builder dataSourceBuilder = new DataSource.Builder();
            dataSourceBuilder.setAppPackageName(context);
            dataSourceBuilder.setDataType(DataType.TYPE_WEIGHT);
            dataSourceBuilder.setName( context.getString( R.string.label_weight ) );
            dataSourceBuilder.setType(0);
            final DataSource dataSource = dataSourceBuilder.build();

            // A non-zero unit is treated as pounds. The weight is converted to kilograms on the
            // caller's object and the unit is reset to 0, so a second call on the same object does
            // not convert it again.
            if ( record.getUnit() != 0 ) {

                record.setWeight(UnitConverter.lbToKg( record.getWeight()));
                record.setUnit( 0 );
            }

            DataPoint dataPoint = DataPoint.create(dataSource);
            dataPoint.setTimestamp(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            dataPoint.getValue(Field.FIELD_WEIGHT).setFloat( record.getWeight() );
            DataSet dataSet = DataSet.create(dataSource);
            dataSet.add(dataPoint);

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            // The weight and height tasks have no listener, so their failures pass unnoticed. Only
            // the body fat insert below reports failures.
            Fitness.getHistoryClient(context, account)
                    .insertData(dataSet);


            DataSource.Builder dataSourceBuilder2 = new DataSource.Builder();
            dataSourceBuilder2.setAppPackageName(context);
            dataSourceBuilder2.setDataType(DataType.TYPE_HEIGHT);
            dataSourceBuilder2.setName( context.getString( R.string.label_height ) );
            dataSourceBuilder2.setType(0);
            final DataSource dataSource2 = dataSourceBuilder2.build();

            // Height comes from the stored user details, not from the entry, so each weight insert
            // also writes the current height at this entry's time.
            ExerciseStats stats = UserDetailsDao.getUserDetails();

            // A non-zero height unit is converted to centimetres on the returned stats object.
            // Whether that change is saved depends on UserDetailsDao.
            if (stats.getHeightUnit() != 0) {

                stats.setHeight( (float) UnitConverter.toCentimeters( stats.getHeight() ));
                stats.setHeightUnit( 0 );
            }

            DataPoint dataPoint2 = DataPoint.create(dataSource2);
            dataPoint2.setTimestamp(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            // Dividing centimetres by 100 gives metres, so 175 cm is written as 1.75.
            dataPoint2.getValue(Field.FIELD_HEIGHT).setFloat( stats.getHeight() / 100.0F );

            DataSet dataSet2 = DataSet.create(dataSource2);
            dataSet2.add(dataPoint2);

            Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .insertData(dataSet2);

            DataSource.Builder dataSourceBuilder3 = new DataSource.Builder();
            dataSourceBuilder3.setAppPackageName(context);
            dataSourceBuilder3.setDataType(DataType.TYPE_BODY_FAT_PERCENTAGE);
            dataSourceBuilder3.setName( context.getString( R.string.label_body_fat ) );
            // Body fat uses source type 1 rather than the 0 used for weight and height.
            dataSourceBuilder3.setType(1);
            final DataSource dataSource3 = dataSourceBuilder3.build();

            DataPoint dataPoint3 = DataPoint.create(dataSource3);
            dataPoint3.setTimestamp(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            // The percentage is taken from getBodyFat() without any conversion.
            dataPoint3.getValue(Field.FIELD_PERCENTAGE).setFloat( record.getBodyFat() );
            DataSet dataSet3 = DataSet.create(dataSource3);
            dataSet3.add(dataPoint3);

            Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .insertData(dataSet3)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Filters the same way as the other listeners and labels failures
                            // "Weight - Failure".
                            e.printStackTrace();
                            if ( e instanceof ApiException )
                                return;
                            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                            if (account.getEmail() == null)
                                return;
                            Crashlytics.log( getPlayServicesVersion(context) ) ;
                            Crashlytics.log( "Weight - Failure");
                            Crashlytics.logException(e);

                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account.getEmail() == null)
                return;
            Crashlytics.log( getPlayServicesVersion(context) ) ;
            Crashlytics.log( "Weight");
            Crashlytics.logException(e);

        }


    }

    /**
     * Sends every stored weight entry through insertWeight again. Each call re-checks the
     * connection and also writes height, so N stored entries start 3N insert tasks when connected.
     */
    public static void syncWeights ( Context context ) {

        for ( MealEntry2 weight : WeightTrackerDao.getAll() )
            insertWeight( context, weight );
    }

    /**
     * Writes weight and body fat through DataUpdateRequests, which overwrite existing values in
     * the given interval instead of adding new points. Height is not written here.
     */
    public static void insertWeightAndBodyFat(final Context context, MealEntry2 record ) {
        if ( !isConnected(context) )
            return;
        try {
            DataSource.Builder dataSourceBuilder = new DataSource.Builder();
            dataSourceBuilder.setAppPackageName(context);
            dataSourceBuilder.setDataType(DataType.TYPE_WEIGHT);
            dataSourceBuilder.setName( context.getString( R.string.label_weight ) );
            dataSourceBuilder.setType(0);
            final DataSource dataSource = dataSourceBuilder.build();

            // Uses the same pound-to-kilogram conversion as insertWeight, also applied in place on
            // the caller's object.
            if ( record.getUnit() != 0 ) {

                record.setWeight(UnitConverter.lbToKg( record.getWeight()));
                record.setUnit( 0 );
            }

            DataPoint dataPoint = DataPoint.create(dataSource);
            dataPoint.setTimestamp(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            dataPoint.getValue(Field.FIELD_WEIGHT).setFloat( record.getWeight() );
            DataSet dataSet = DataSet.create(dataSource);
            dataSet.add(dataPoint);

            com.google.android.gms.fitness.request.DataUpdateRequest.Builder insertWeightRequestBuilder = new com.google.android.gms.fitness.request.DataUpdateRequest.Builder();
            insertWeightRequestBuilder.setDataSet(dataSet);
            // The update interval starts and ends at record.timestamp, while the data point above
            // is stamped with getLoggedAt().
            insertWeightRequestBuilder.setTimeInterval(record.timestamp , record.timestamp, TimeUnit.MILLISECONDS);
            com.google.android.gms.fitness.request.DataUpdateRequest insertWeightRequest = insertWeightRequestBuilder.build();

            // Only the weight update's completion is observed, and a failure there is neither
            // printed nor logged.
            Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .updateData(insertWeightRequest)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {

                                task.getResult();
                            }
                        }
                    });


            DataSource.Builder dataSourceBuilder3 = new DataSource.Builder();
            dataSourceBuilder3.setAppPackageName(context);
            dataSourceBuilder3.setDataType(DataType.TYPE_BODY_FAT_PERCENTAGE);
            dataSourceBuilder3.setName( context.getString( R.string.label_body_fat ) );
            // Body fat again uses source type 1, matching insertWeight, so the update targets the
            // same kind of source.
            dataSourceBuilder3.setType(1);
            final DataSource dataSource3 = dataSourceBuilder3.build();

            DataPoint dataPoint3 = DataPoint.create(dataSource3);
            dataPoint3.setTimestamp(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            dataPoint3.getValue(Field.FIELD_PERCENTAGE).setFloat( record.getBodyFat() );
            DataSet dataSet3 = DataSet.create(dataSource3);
            dataSet3.add(dataPoint3);

            com.google.android.gms.fitness.request.DataUpdateRequest.Builder insertFatRequestBuilder = new com.google.android.gms.fitness.request.DataUpdateRequest.Builder();
            insertFatRequestBuilder.setDataSet(dataSet3);
            insertFatRequestBuilder.setTimeInterval(record.timestamp , record.timestamp, TimeUnit.MILLISECONDS);
            com.google.android.gms.fitness.request.DataUpdateRequest insertFatRequest = insertFatRequestBuilder.build();


            // The body fat update is not observed, so its outcome is never checked.
            Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .updateData(insertFatRequest);
        } catch ( Exception e ) {

            // Reached only for exceptions thrown synchronously while either update request is
            // built or started.
            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account.getEmail() == null)
                return;
            Crashlytics.log( getPlayServicesVersion(context) ) ;
            Crashlytics.log( "Weight");
            Crashlytics.logException(e);

        }
    }
}
