package com.solvizo.healthmate.google_fit.sync;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import c.e.b.b.d.d_2;
import c.e.b.b.j.e_2;
import c.e.b.b.j.f_2;
import c.e.b.b.j.k;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.b_2;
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

public class GoogleFitWriter {

    
    public static void insertActivity ( final Context context, ExerciseRecord data ) {

        if ( !isConnected(context) )
            return;

        // Level 11 records go through insertWorkout instead, which writes DataType.F with an extra
        // Field.h value in place of the DataType.j point below. Execution stops here so the record
        // is never written twice.
        if ( data.getLevel() == 11 ) {
            insertWorkout(context, data);
            return;
        }
        // minutes to milliseconds
        long duration = data.getRepeats() * 60 * 1000 ;
        try {
            DataSource.Builder builder1 = new DataSource.Builder();
            builder1.a(context);
            builder1.a(DataType.l);
            builder1.a(0);
            final DataSource dataSource1 = builder1.a();
            DataPoint dataPoint1 = DataPoint.a(dataSource1);
            // Both data points and the session cover the same interval, ending at getCreatedAt().
            dataPoint1.a(data.getCreatedAt() - duration, data.getCreatedAt(), TimeUnit.MILLISECONDS);
            dataPoint1.a(Field.B).a(data.getSets());
            DataSet dataSet1 = DataSet.a(dataSource1);
            dataSet1.a(dataPoint1);

            DataSource.Builder builder2 = new DataSource.Builder();
            builder2.a(context);
            builder2.a(DataType.j);
            builder2.a(0);
            final DataSource dataSource2 = builder2.a();

            DataPoint dataPoint2 = DataPoint.a(dataSource2);
            dataPoint2.a(data.getCreatedAt() - duration, data.getCreatedAt(), TimeUnit.MILLISECONDS);
            dataPoint2.a(Field.d).a(data.getNotes());
            DataSet dataSet2 = DataSet.a(dataSource2);
            dataSet2.a(dataPoint2);

            Session.Builder sessionBuilder = new Session.Builder();
            sessionBuilder.d( data.getTitle() );
            // The session identifier is the package name plus the current millisecond, so it is
            // unique only per millisecond. Two sessions built in the same millisecond get the same
            // identifier.
            sessionBuilder.c( context.getPackageName()+ "-"+ System.currentTimeMillis() );
            sessionBuilder.a( data.getNotes() );
            sessionBuilder.c(  data.getCreatedAt() - duration, TimeUnit.MILLISECONDS );
            sessionBuilder.b( data.getCreatedAt(), TimeUnit.MILLISECONDS );
            sessionBuilder.a( duration, TimeUnit.MILLISECONDS );
            
            // An absent URI leaves the session without one.
            if ( data.getUri() != null )
                sessionBuilder.b( data.getUri() );
            
            final Session session = sessionBuilder.a();

            c.e.b.b.d.m.c_2.a_2 insertRequestBuilder = new c.e.b.b.d.m.c_2.a_2();
            insertRequestBuilder.a(session);
            insertRequestBuilder.a(dataSet2);
            insertRequestBuilder.a(dataSet1);
            final c.e.b.b.d.m.c_2 insertRequest = insertRequestBuilder.a();

            GoogleSignInAccount account = GoogleSignIn.a(context);
            d_2.b(context, account)
                    .a(insertRequest)
                    .a(new f_2() {
                        // Failures of type b_2 are dropped silently. So are failures while
                        // account.q() is null. Anything else is passed to Crashlytics together
                        // with the Play Services version and a label.
                        @Override
                        public void a(Exception e) {
                            e.printStackTrace();
                            if ( e instanceof b_2 )
                                return;
                            GoogleSignInAccount account = GoogleSignIn.a(context);
                            if (account.q() == null)
                                return;
                            Crashlytics.a( getPlayServicesVersion(context) ) ;
                            Crashlytics.a( "Activity - Failure");
                            Crashlytics.a(e);

                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.a(context);
            if ( account.q() == null)
                return;
            Crashlytics.a( getPlayServicesVersion(context) ) ;
            Crashlytics.a( "Activity Name = " + data.title2 ) ;
            Crashlytics.a( "Activity Time = " + duration ) ;
            Crashlytics.a(e);

        }
    }

    
    /**
     * Food is not written here. It is handed to GoogleFitFoodSyncService with type 1 and the
     * single record under "intent_item". insertFoodList uses type 2 and "intent_items".
     */
    public static void insertFood ( Context context, DetailedRecord data ) {

        if ( !isConnected(context) )
            return;
        Intent intent = new Intent();
        intent.putExtra("intent_item", data);
        intent.putExtra("intent_type", 1);
        GoogleFitFoodSyncService.enqueueFoodSync(context, intent);
    }

    
    /**
     * The point is an instant at getLoggedAt(), not an interval.
     */
    public static void insertHeartRate ( final Context context, WorkoutRecord record ) {

        if ( !isConnected(context) )
            return;
        try {
            DataSource.Builder dataSourceBuilder = new DataSource.Builder();
            dataSourceBuilder.a(context);
            dataSourceBuilder.a(DataType.r);
            dataSourceBuilder.b( context.getString( R.string.title_heart_rate ) );
            dataSourceBuilder.a(0);
            final DataSource dataSource = dataSourceBuilder.a();

            DataPoint dataPoint = DataPoint.a(dataSource);
            dataPoint.a(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            dataPoint.a(Field.l).a(record.getHeartRate());
            DataSet dataSet = DataSet.a(dataSource);
            dataSet.a(dataPoint);

            GoogleSignInAccount account = GoogleSignIn.a(context);
            d_2.a(context, account)
                    .a(dataSet)
                    .a(new f_2() {
                        @Override
                        public void a(Exception e) {
                            e.printStackTrace();
                            if ( e instanceof b_2 )
                                return;
                            GoogleSignInAccount account = GoogleSignIn.a(context);
                            if (account.q() == null)
                                return;
                            Crashlytics.a( getPlayServicesVersion(context) ) ;
                            Crashlytics.a( "Heart Rate - Failure");
                            Crashlytics.a(e);

                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.a(context);
            if (account.q() == null)
                return;
            Crashlytics.a( getPlayServicesVersion(context) ) ;
            Crashlytics.a( "Heart Rate");
            Crashlytics.a(e);

        }
    }

    
    public static void insertWater ( final Context context, BodyMeasurement record ) {

        if ( !isConnected(context) )
            return;
        // A null record is ignored, but only after the connection check has passed.
        if ( record == null )
            return;
        try {
            DataSource.Builder dataSourceBuilder = new DataSource.Builder();
            dataSourceBuilder.a(context);
            dataSourceBuilder.a(DataType.E);
            dataSourceBuilder.b( context.getString( R.string.title_water ) );
            dataSourceBuilder.a(0);
            final DataSource dataSource = dataSourceBuilder.a();

            if ( record.getUnit() != 0 ) {
                record.setAmount( UnitConverter.flOzToLitres( record.getAmount() ) );
                record.setAmount( 0.0F );
            }

            DataPoint dataPoint = DataPoint.a(dataSource);
            dataPoint.a(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            dataPoint.a(Field.D).a( record.getAmount() );
            DataSet dataSet = DataSet.a(dataSource);
            dataSet.a(dataPoint);

            GoogleSignInAccount account = GoogleSignIn.a(context);
            d_2.a(context, account)
                    .a(dataSet)
                    .a(new f_2() {
                        @Override
                        public void a(Exception e) {
                            e.printStackTrace();
                            if ( e instanceof b_2 )
                                return;
                            GoogleSignInAccount account = GoogleSignIn.a(context);
                            if (account.q() == null)
                                return;
                            Crashlytics.a( getPlayServicesVersion(context) ) ;
                            Crashlytics.a( "Water - Failure");
                            Crashlytics.a(e);

                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.a(context);
            if (account.q() == null)
                return;
            Crashlytics.a( getPlayServicesVersion(context) ) ;
            Crashlytics.a( "Water");
            Crashlytics.a(e);

        }
    }

    
    /**
     * Deletes both DataType.B and DataType.C in one request, so weight and body-fat points go
     * together.
     */
    public static void deleteWeight ( final Context context, MealEntry2 record ) {

        if ( !isConnected(context) )
            return;
        try {

            c.e.b.b.d.m.a_2.a_3 deleteRequestBuilder = new c.e.b.b.d.m.a_2.a_3();
            deleteRequestBuilder.a(DataType.B);
            deleteRequestBuilder.a(DataType.C);
            // The window is one millisecond wide, from timestamp to timestamp + 1 (for example
            // 1000 to 1001). The range comes from the timestamp field, while the inserts time
            // their points with getLoggedAt().
            deleteRequestBuilder.a(record.timestamp, record.timestamp +1, TimeUnit.MILLISECONDS);

            final c.e.b.b.d.m.a_2 deleteRequest = deleteRequestBuilder.a();


            GoogleSignInAccount account = GoogleSignIn.a(context);
            d_2.a(context, account)
                    .a(deleteRequest)
                    .a(new e_2<Void>() {
                        @Override
                        public void a(k <Void> task) {

                            if (task.e()) {

                                task.b();
                            }
                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.a(context);
            if (account.q() == null)
                return;
            Crashlytics.a( getPlayServicesVersion(context) ) ;
            Crashlytics.a( "Weight");
            Crashlytics.a(e);

        }


    }

    public static void insertFoodList ( Context context, ArrayList<DetailedRecord> data ) {

        if ( !isConnected(context) )
            return;
        Intent intent = new Intent();
        intent.putExtra("intent_items", data);
        intent.putExtra("intent_type", 2);
        GoogleFitFoodSyncService.enqueueFoodSync(context, intent);
    }

    /**
     * Every public write returns early unless two things hold: the "google_fit_connected" lookup,
     * given false as its fallback, returns true, and a signed-in account exists.
     */
    private static boolean isConnected( Context context ) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.a(context);
        return (c.a.b.a.k.a_2.a( "google_fit_connected" , false) )
                && (googleSignInAccount != null) ;
    }

    /**
     * Never throws for a missing package. In that case it returns "Version Not Available" so the
     * failure reports still get a line.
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
     * Shares the timing, session and DataType.l point with insertActivity. Only the second data
     * set differs.
     */
    private static void insertWorkout (final Context context, ExerciseRecord data ) {

        // minutes to milliseconds
        long duration = data.getRepeats() * 60 * 1000 ;
        try {
            DataSource.Builder builder1 = new DataSource.Builder();
            builder1.a(context);
            builder1.a(DataType.l);
            builder1.a(0);
            final DataSource dataSource1 = builder1.a();
            DataPoint dataPoint1 = DataPoint.a(dataSource1);
            dataPoint1.a(data.getCreatedAt() - duration, data.getCreatedAt(), TimeUnit.MILLISECONDS);
            dataPoint1.a(Field.B).a(data.getSets());
            DataSet dataSet1 = DataSet.a(dataSource1);
            dataSet1.a(dataPoint1);

            DataSource.Builder builder2 = new DataSource.Builder();
            builder2.a(context);
            builder2.a(DataType.F);
            builder2.a(0);
            final DataSource dataSource2 = builder2.a();

            DataPoint dataPoint2 = DataPoint.a(dataSource2);
            dataPoint2.a(data.getCreatedAt() - duration, data.getCreatedAt(), TimeUnit.MILLISECONDS);
            dataPoint2.a(Field.N).b(data.getNotes());
            // duration is narrowed to int here.
            dataPoint2.a(Field.h).i((int) duration );
            DataSet dataSet2 = DataSet.a(dataSource2);
            dataSet2.a(dataPoint2);

            Session.Builder sessionBuilder = new Session.Builder();
            sessionBuilder.d( data.getTitle() );
            sessionBuilder.c( context.getPackageName()+ "-"+ System.currentTimeMillis() );
            sessionBuilder.a( data.getNotes() );
            sessionBuilder.c(  data.getCreatedAt() - duration, TimeUnit.MILLISECONDS );
            sessionBuilder.b( data.getCreatedAt(), TimeUnit.MILLISECONDS );
            sessionBuilder.a( duration, TimeUnit.MILLISECONDS );

            if ( data.getUri() != null )
                sessionBuilder.b( data.getUri() );

            final Session session = sessionBuilder.a();

            c.e.b.b.d.m.c_2.a_2 insertRequestBuilder = new c.e.b.b.d.m.c_2.a_2();
            insertRequestBuilder.a(session);
            insertRequestBuilder.a(dataSet2);
            insertRequestBuilder.a(dataSet1);
            final c.e.b.b.d.m.c_2 insertRequest = insertRequestBuilder.a();

            GoogleSignInAccount account = GoogleSignIn.a(context);
            d_2.b(context, account)
                    .a(insertRequest)
                    .a(new f_2() {
                        @Override
                        public void a(Exception e) {
                            e.printStackTrace();
                            if ( e instanceof b_2 )
                                return;
                            GoogleSignInAccount account = GoogleSignIn.a(context);
                            if (account.q() == null)
                                return;
                            Crashlytics.a( getPlayServicesVersion(context) ) ;
                            Crashlytics.a( "Workout - Failure");
                            Crashlytics.a(e);

                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.a(context);
            if ( account.q() == null)
                return;
            Crashlytics.a( getPlayServicesVersion(context) ) ;
            Crashlytics.a( "Workout Name = " + data.title2 ) ;
            Crashlytics.a( "Workout Time = " + duration ) ;
            Crashlytics.a(e);

        }
    }
    
    /**
     * Three separate writes go out: weight, height and body fat. Only the last one has a failure
     * listener attached.
     */
    public static void insertWeight ( final Context context, MealEntry2 record ) {
        if ( !isConnected(context) )
            return;
        try {
            DataSource.Builder dataSourceBuilder = new DataSource.Builder();
            dataSourceBuilder.a(context);
            dataSourceBuilder.a(DataType.B);
            dataSourceBuilder.b( context.getString( R.string.label_weight ) );
            dataSourceBuilder.a(0);
            final DataSource dataSource = dataSourceBuilder.a();

            // The caller's record is changed in place. Once converted, its unit is set to 0, so a
            // later call on the same object sends the stored value without converting it again.
            if ( record.getUnit() != 0 ) {

                record.setWeight(UnitConverter.lbToKg( record.getWeight()));
                record.setUnit( 0 );
            }

            DataPoint dataPoint = DataPoint.a(dataSource);
            dataPoint.a(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            dataPoint.a(Field.s).a( record.getWeight() );
            DataSet dataSet = DataSet.a(dataSource);
            dataSet.a(dataPoint);

            GoogleSignInAccount account = GoogleSignIn.a(context);
            d_2.a(context, account)
                    .a(dataSet);


            DataSource.Builder dataSourceBuilder2 = new DataSource.Builder();
            dataSourceBuilder2.a(context);
            dataSourceBuilder2.a(DataType.A);
            dataSourceBuilder2.b( context.getString( R.string.label_height ) );
            dataSourceBuilder2.a(0);
            final DataSource dataSource2 = dataSourceBuilder2.a();

            // Height comes from the stored user details, not from the record. Every weight entry
            // therefore also writes the current height at that entry's time.
            ExerciseStats stats = UserDetailsDao.getUserDetails();

            // The stats object is converted in place the same way as the weight, with the unit
            // reset to 0 after conversion.
            if (stats.getHeightUnit() != 0) {

                stats.setHeight( (float) UnitConverter.toCentimeters( stats.getHeight() ));
                stats.setHeightUnit( 0 );
            }

            DataPoint dataPoint2 = DataPoint.a(dataSource2);
            dataPoint2.a(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            // The height value is divided by 100. For example, 175 becomes 1.75.
            dataPoint2.a(Field.r).a( stats.getHeight() / 100.0F );

            DataSet dataSet2 = DataSet.a(dataSource2);
            dataSet2.a(dataPoint2);

            d_2.a(context, GoogleSignIn.a(context))
                    .a(dataSet2);

            DataSource.Builder dataSourceBuilder3 = new DataSource.Builder();
            dataSourceBuilder3.a(context);
            dataSourceBuilder3.a(DataType.C);
            dataSourceBuilder3.b( context.getString( R.string.label_body_fat ) );
            // Unlike the weight and height sources, this one passes 1 to a().
            dataSourceBuilder3.a(1);
            final DataSource dataSource3 = dataSourceBuilder3.a();

            DataPoint dataPoint3 = DataPoint.a(dataSource3);
            dataPoint3.a(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            dataPoint3.a(Field.t).a( record.getBodyFat() );
            DataSet dataSet3 = DataSet.a(dataSource3);
            dataSet3.a(dataPoint3);

            // This listener covers only the body-fat write. The two earlier calls have none.
            d_2.a(context, GoogleSignIn.a(context))
                    .a(dataSet3)
                    .a(new f_2() {
                        @Override
                        public void a(Exception e) {
                            e.printStackTrace();
                            if ( e instanceof b_2 )
                                return;
                            GoogleSignInAccount account = GoogleSignIn.a(context);
                            if (account.q() == null)
                                return;
                            Crashlytics.a( getPlayServicesVersion(context) ) ;
                            Crashlytics.a( "Weight - Failure");
                            Crashlytics.a(e);

                        }
                    });
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.a(context);
            if (account.q() == null)
                return;
            Crashlytics.a( getPlayServicesVersion(context) ) ;
            Crashlytics.a( "Weight");
            Crashlytics.a(e);

        }


    }

    /**
     * insertWeight runs for every stored entry. Each call repeats the connection check and the
     * height write on its own.
     */
    public static void syncWeights ( Context context ) {

        for ( MealEntry2 weight : WeightTrackerDao.getAll() )
            insertWeight( context, weight );
    }

    /**
     * The weight and body fat are sent as two separate requests, each with its own data set.
     */
    public static void insertWeightAndBodyFat(final Context context, MealEntry2 record ) {
        if ( !isConnected(context) )
            return;
        try {
            DataSource.Builder dataSourceBuilder = new DataSource.Builder();
            dataSourceBuilder.a(context);
            dataSourceBuilder.a(DataType.B);
            dataSourceBuilder.b( context.getString( R.string.label_weight ) );
            dataSourceBuilder.a(0);
            final DataSource dataSource = dataSourceBuilder.a();

            // As in insertWeight, the caller's record is converted to kilograms in place and its
            // unit set to 0.
            if ( record.getUnit() != 0 ) {

                record.setWeight(UnitConverter.lbToKg( record.getWeight()));
                record.setUnit( 0 );
            }

            DataPoint dataPoint = DataPoint.a(dataSource);
            dataPoint.a(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            dataPoint.a(Field.s).a( record.getWeight() );
            DataSet dataSet = DataSet.a(dataSource);
            dataSet.a(dataPoint);

            c.e.b.b.d.m.b_2.a_2 insertWeightRequestBuilder = new c.e.b.b.d.m.b_2.a_2();
            insertWeightRequestBuilder.a(dataSet);
            // Start and end are both record.timestamp, a zero-width range, while the point itself
            // is timed at getLoggedAt().
            insertWeightRequestBuilder.a(record.timestamp , record.timestamp, TimeUnit.MILLISECONDS);
            c.e.b.b.d.m.b_2 insertWeightRequest = insertWeightRequestBuilder.a();

            d_2.a(context, GoogleSignIn.a(context))
                    .a(insertWeightRequest)
                    .a(new e_2<Void>() {
                        @Override
                        public void a(k<Void> task) {
                            // The completion callback only calls task.b() when task.e() is true.
                            // Nothing is logged either way.
                            if (task.e()) {

                                task.b();
                            }
                        }
                    });


            DataSource.Builder dataSourceBuilder3 = new DataSource.Builder();
            dataSourceBuilder3.a(context);
            dataSourceBuilder3.a(DataType.C);
            dataSourceBuilder3.b( context.getString( R.string.label_body_fat ) );
            dataSourceBuilder3.a(1);
            final DataSource dataSource3 = dataSourceBuilder3.a();

            DataPoint dataPoint3 = DataPoint.a(dataSource3);
            dataPoint3.a(record.getLoggedAt(), TimeUnit.MILLISECONDS);
            dataPoint3.a(Field.t).a( record.getBodyFat() );
            DataSet dataSet3 = DataSet.a(dataSource3);
            dataSet3.a(dataPoint3);

            c.e.b.b.d.m.b_2.a_2 insertFatRequestBuilder = new c.e.b.b.d.m.b_2.a_2();
            insertFatRequestBuilder.a(dataSet3);
            insertFatRequestBuilder.a(record.timestamp , record.timestamp, TimeUnit.MILLISECONDS);
            c.e.b.b.d.m.b_2 insertFatRequest = insertFatRequestBuilder.a();


            // No listener is attached, so a failure of the body-fat request is not reported from
            // here.
            d_2.a(context, GoogleSignIn.a(context))
                    .a(insertFatRequest);
        } catch ( Exception e ) {

            e.printStackTrace();
            GoogleSignInAccount account = GoogleSignIn.a(context);
            if (account.q() == null)
                return;
            Crashlytics.a( getPlayServicesVersion(context) ) ;
            Crashlytics.a( "Weight");
            Crashlytics.a(e);

        }
    }
}
