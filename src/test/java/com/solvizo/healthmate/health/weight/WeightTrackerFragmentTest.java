/*
 * Tests the weight tracker screen and holds helpers that the sleep and weight tests share.
 * history() idles the main looper and lays out the list, and tap() builds on it to click a row.
 * started() builds the screen that the main activity launched for a result, from that launch's own
 * intent. back() then replays the screen's result into the main activity. A typical step therefore
 * runs tap or button, started, act, back, and then a fresh history() read of the reloaded list and
 * trends.
 */
package com.solvizo.healthmate.health.weight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.droidinfinity.commonutilities.permission.PermissionActivity;
import com.android.droidinfinity.commonutilities.widgets.advanced.ScaleView;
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

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class WeightTrackerFragmentTest {

    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    /** The profile onboarding leaves: a man of 29, 175 cm, weighing 70 kg. */
    public static void user() {
        // 30 × 365 days ignores leap days, so the birth date falls about a week short of 30 years
        // before now.
        ExerciseStats user = new ExerciseStats();
        user.setName("Al");
        user.setHeight(175f);
        user.setWeight(70f);
        user.setDateOfBirth(System.currentTimeMillis() - 30L * 365 * 86400000L);
        UserDetailsDao.insert(user);
    }

    /**
     * Only the weight and date are set; the unit keeps its default, which the tests use as
     * kilograms.
     */
    public static MealEntry2 row(float kg, long time) {
        MealEntry2 m = new MealEntry2();
        m.setWeight(kg);
        m.setDate(time);
        return m;
    }

    /**
     * The goal's type goes in count and its JSON in label, inserted directly without going through
     * any screen.
     */
    public static void goal(int type, String json) {
        SessionRecord goal = new SessionRecord();
        goal.setCount(type);
        goal.setLabel(json);
        GoalDao.insertGoal(goal);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The history page's weights (sorted) and the trends card's minimum and maximum. */
    private static String shown(View root) {
        // Produces, for example, "[68, 69, 70] 68 kg - 70 kg". The weights are sorted as strings,
        // which matches numeric order only while every weight has the same number of digits.
        RecyclerView list = history(root);
        List<String> weights = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            weights.add(text(list.getChildAt(i), R.id.weight));
        Collections.sort(weights);
        return weights + " " + text(root, R.id.minimum) + " - " + text(root, R.id.maximum);
    }

    /** The history list after a (re)load, laid out. */
    public static RecyclerView history(View root) {
        // Idling lets a reload posted to the main looper finish first. The list has no window
        // here, so it is measured and laid out in fixed 1000 × 3000 bounds so that child views
        // exist.
        ShadowLooper.idleMainLooper();
        RecyclerView list = root.findViewById(R.id.list_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Taps the history row at the given position. */
    public static void tap(View root, int position) {
        RecyclerView list = history(root);
        // A down and then an up 50 ms later, 10 px below the row's top, reach the list as a tap.
        // The position counts laid-out children only.
        float y = list.getChildAt(position).getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The screen the tracker started for a result, opened from its intent. */
    public static <A extends Activity> A started(HealthMateActivity main, Class<A> screen) {
        // Asserts that the next activity started for a result is the expected class, then builds
        // it from that intent so its extras arrive as they would on a device.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen's result handed back to the main screen, as Android does when it closes. */
    public static void back(HealthMateActivity main, Activity screen) {
        // The screen must already be finishing. Its own intent stands for the request, and no
        // result data is passed.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void addEditAndDeleteEachReloadTheListAndTrendsFromTheDatabase() {
        HealthMateActivityTest.signedUp();
        // Starts from the single 70 kg seed, so the list and trends show 70 at both ends.
        WeightTrackerDao.insert(row(70f, 1000L));
        WeightTrackerFragment fragment = HealthMateActivityTest.screen(R.id.navigation_weight_tracker);
        HealthMateActivity main = (HealthMateActivity) fragment.getActivity();
        View root = fragment.getView();
        assertEquals("[70] 70 kg - 70 kg", shown(root));

        // Two weights typed, not picked on the scale: each saved with its own BMI.
        for (String kg : new String[]{"69", "68"}) {
            // The weight is typed into new_weight rather than picked on the scale.
            root.findViewById(R.id.add_record).performClick();
            AddWeightActivity add = started(main, AddWeightActivity.class);
            ((TextView) add.findViewById(R.id.new_weight)).setText(kg);
            add.findViewById(R.id.add_weight).performClick();
            back(main, add);
        }
        // Rows newer than the seed are the two just added, for example 69 / 3.0625 ≈ 22.53.
        for (MealEntry2 saved : WeightTrackerDao.getAll())
            if (saved.getDate() > 1000L)
                assertEquals(saved.getWeight() / (1.75f * 1.75f), saved.getBmi(), 0.05f);
        assertEquals("[68, 69, 70] 68 kg - 70 kg", shown(root));

        // The oldest row (last in the list) set to 71 on the scale, then deleted.
        tap(root, 2);
        UpdateWeightActivity edit = started(main, UpdateWeightActivity.class);
        ((ScaleView) edit.findViewById(R.id.weight_scale)).setValue(71f);
        edit.findViewById(R.id.update_weight).performClick();
        back(main, edit);
        assertEquals("[68, 69, 71] 68 kg - 71 kg", shown(root));

        tap(root, 2);
        UpdateWeightActivity delete = started(main, UpdateWeightActivity.class);
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        back(main, delete);
        assertEquals("[68, 69] 68 kg - 69 kg", shown(root));
    }

    @Test
    public void theChangeArrowComparesWeightsSavedInDifferentUnitsInTheDefaultUnit() {
        HealthMateActivityTest.signedUp();
        WeightTrackerDao.insert(row(70f, 1000L));
        // Dated 2000, this row is the newest and so sits at position 0, compared against the 70 kg
        // row before it.
        MealEntry2 pounds = row(150f, 2000L);
        pounds.setUnit(1);
        WeightTrackerDao.insert(pounds);
        View root = HealthMateActivityTest.screen(R.id.navigation_weight_tracker).getView();
        // 150 lb is 68 kg, a loss from 70 kg.
        ImageView arrow = history(root).getChildAt(0).findViewById(R.id.change_direction);
        assertEquals(R.drawable.ic_weight_loss, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trendsSaveToGalleryGetsTheStoragePermissionTheAppDeclares() throws Exception {
        HealthMateActivityTest.signedUp();
        WeightTrackerDao.insert(row(70f, 1000L));
        HealthMateActivity main = (HealthMateActivity) HealthMateActivityTest.screen(R.id.navigation_weight_tracker).getActivity();
        // The tap starts PermissionActivity, built here from the started intent. Its request code
        // and permissions are passed back unchanged so the answer matches the request, and the
        // looper is idled before the snackbar is read.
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
