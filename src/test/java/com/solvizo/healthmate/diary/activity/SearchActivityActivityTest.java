/*
 * Drives the activity search screen opened for today with an intent_type. With type 0, a search, a
 * tap on the first result and the log-older choice lead to AddActivityActivity, where the picked
 * duration sets the calories and saving writes the diary row. With type 1, tapping a row finishes
 * the search screen and returns that record under intent_item.
 */
package com.solvizo.healthmate.diary.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.droidinfinity.commonutilities.widgets.advanced.SearchView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ExerciseRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.core.tips.ui.NumberPicker;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static SearchActivityActivity open(int type) {
        // The diary opens it with the day under intent_date.
        Intent intent = new Intent().putExtra("intent_date", Calendar.getInstance()).putExtra("intent_type", type);
        // visible() attaches the views to a window, so rows get positions and sizes for the touch
        // events that tap sends.
        return Robolectric.buildActivity(SearchActivityActivity.class, intent).setup().visible().get();
    }

    /**
     * Idles the main looper so the list has laid out its rows, then sends a down and an up 20 ms
     * apart at the center of the row at that position, so the list's own touch handling sees a
     * tap.
     */
    private static void tap(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void searchPickLogOlderAndSaveWritesTheActivityWithItsCalories() {
        SearchActivityActivity search = open(0);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("yoga", true);
        tap((RecyclerView) search.findViewById(R.id.activity_list), 0);
        // The tap is expected to show a dialog whose log_older button starts AddActivityActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.log_older).performClick();
        Intent logIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(AddActivityActivity.class.getName(), logIntent.getComponent().getClassName());

        AddActivityActivity add = Robolectric.buildActivity(AddActivityActivity.class, logIntent).setup().get();
        add.findViewById(R.id.time_performed_view).performClick();
        ShadowLooper.idleMainLooper();
        // The date-time picker is a dialog fragment under the tag DATE_TIME_PICKER; setting 45
        // minutes with notification lets the screen react as it would to a user change before the
        // choice is confirmed.
        Dialog picker = ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("DATE_TIME_PICKER")).getDialog();
        ((NumberPicker) picker.findViewById(R.id.minutes)).setValueAndNotify(45, true);
        picker.findViewById(R.id.positive_button).performClick();
        // Yoga burns 333 kcal per 100 minutes: 45 minutes give 150.
        assertEquals("150", ((android.widget.TextView) add.findViewById(R.id.calories_burned)).getText().toString());
        add.findViewById(R.id.add_update_activity).performClick();

        // The row is read back by today's date, and its title, 45 minutes and 150 kcal must match
        // what the screen showed.
        ExerciseRecord row = ActivityDao.getByDate(System.currentTimeMillis()).get(0);
        assertEquals(search.getString(R.string.activity_yoga), row.getTitle());
        assertEquals(45, row.getRepeats());
        assertEquals(150, row.getSets());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void withIntentType1TheTappedActivityIsReturned() {
        SearchActivityActivity search = open(1);
        // With no query entered, row 0 is search.activities.get(0), which the returned record must
        // match by title.
        tap((RecyclerView) search.findViewById(R.id.activity_list), 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        ExerciseRecord picked = shadowOf(search).getResultIntent().getParcelableExtra("intent_item");
        assertEquals(search.activities.get(0).getTitle(), picked.getTitle());
    }
}
