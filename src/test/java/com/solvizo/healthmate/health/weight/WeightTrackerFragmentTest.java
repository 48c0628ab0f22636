package com.solvizo.healthmate.health.weight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.base.FragmentHostActivity;
import com.android.droidinfinity.commonutilities.permission.PermissionActivity;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeightTrackerFragmentTest {

    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    /** The profile onboarding leaves: a man of 29, 175 cm, weighing 70 kg. */
    public static void user() {
        ExerciseStats user = new ExerciseStats();
        user.setName("Al");
        user.setHeight(175f);
        user.setWeight(70f);
        user.setDateOfBirth(System.currentTimeMillis() - 30L * 365 * 86400000L);
        UserDetailsDao.insert(user);
    }

    public static MealEntry2 row(float kg, long time) {
        MealEntry2 m = new MealEntry2();
        m.setWeight(kg);
        m.setDate(time);
        return m;
    }

    public static void goal(int type, String json) {
        SessionRecord goal = new SessionRecord();
        goal.setCount(type);
        goal.setLabel(json);
        GoalDao.insertGoal(goal);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRowsNewestFirstChartsThemAndTheButtonOpensAddWeight() {
        user();
        WeightTrackerDao.insert(row(70f, 1000L));
        WeightTrackerDao.insert(row(68f, 2000L));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WeightTrackerFragment fragment = FragmentHostActivity.host(new WeightTrackerFragment());
        View root = fragment.getView();
        RecyclerView list = root.findViewById(R.id.list_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("68", text(list.getChildAt(0), R.id.weight));
        assertEquals(View.VISIBLE, root.findViewById(R.id.day_chart).getVisibility());
        assertEquals("68 kg", text(root, R.id.minimum));
        assertEquals("70 kg", text(root, R.id.maximum));

        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent edit = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(UpdateWeightActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(68f, edit.<MealEntry2>getParcelableExtra("intent_item").getWeight(), 0f);

        root.findViewById(R.id.add_record).performClick();
        assertEquals(AddWeightActivity.class.getName(),
                shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trendsSaveToGalleryGetsTheStoragePermissionTheAppDeclares() throws Exception {
        HealthMateActivityTest.signedUp();
        WeightTrackerDao.insert(row(70f, 1000L));
        HealthMateActivity main = HealthMateActivityTest.open(HealthMateActivity.newIntent(RuntimeEnvironment.getApplication(), R.id.navigation_weight_tracker));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.save_to_gallery).performClick();
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // As Android answers: a permission the installed app does not request is denied.
        boolean declared = Arrays.asList(main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains(asked[0]);
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, asked,
                new int[]{declared ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.info_image_saved_to_gallery), text(main.snackbar.getView(), com.google.android.material.R.id.snackbar_text));
    }
}
