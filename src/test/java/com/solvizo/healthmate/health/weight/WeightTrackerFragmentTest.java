package com.solvizo.healthmate.health.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.FragmentHostActivity;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.MealEntry2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeightTrackerFragmentTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /** The profile onboarding leaves: a man of 30, 175 cm, weighing 70 kg. */
    public static void user() {
        ExerciseStats user = new ExerciseStats();
        user.setName("Al");
        user.setHeight(175f);
        user.setWeight(70f);
        user.setDateOfBirth(System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000);
        UserDetailsDao.insert(user);
    }

    public static MealEntry2 row(float kg, long time) {
        MealEntry2 m = new MealEntry2();
        m.setWeight(kg);
        m.setBmi(22f);
        m.setDate(time);
        return m;
    }

    @Test
    public void listsTheRowsNewestFirstChartsThemAndTheButtonOpensAddWeight() {
        user();
        WeightTrackerDao.insert(row(70f, 1000L));
        WeightTrackerDao.insert(row(68f, 2000L));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WeightTrackerFragment fragment = FragmentHostActivity.host(new WeightTrackerFragment());
        ShadowLooper.idleMainLooper();
        View root = fragment.getView();
        ViewPager pager = root.findViewById(R.id.sliding_pager);
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView list = root.findViewById(R.id.list_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("68", ((TextView) list.getChildAt(0).findViewById(R.id.weight)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.day_chart).getVisibility());
        assertEquals("68 kg", ((TextView) root.findViewById(R.id.minimum)).getText().toString());
        assertEquals("70 kg", ((TextView) root.findViewById(R.id.maximum)).getText().toString());

        root.findViewById(R.id.add_record).performClick();
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(AddWeightActivity.class.getName(), next.getComponent().getClassName());
    }
}
