/*
 * Robolectric test of the diary home-screen widget: it registers one widget, stores a water entry
 * and a food entry through the DAOs, and checks that the widget's text views show them. The first
 * refresh is called directly on DiaryWidget, and the second goes through ScheduleReceiver.
 * Clicking the openDiary view must start HealthMateActivity on the diary tab. ProviderUpdates
 * routes updates addressed to the provider into the per-id overload, so getViewFor(id) sees them.
 */
package com.solvizo.healthmate.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.*;
import com.solvizo.healthmate.receiver.b.ScheduleReceiver;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiaryWidgetTest.ProviderUpdates.class)
public class DiaryWidgetTest {

    /** The launcher's part: an update sent for the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the widget ids registered for the provider and hands the same RemoteViews
            // to the id-array overload.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @After
    public void close() {
        // Releases the database DatabaseHelper holds, since Robolectric builds a fresh application
        // for each test.
        DatabaseHelper.closeDatabase();
    }

    private static String text(View v, int id) {
        // Casts without a check, so the id must name a TextView in the widget's layout, or the
        // test fails with an exception.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysWaterAndCaloriesOpensTheDiaryAndRefreshesThroughScheduleReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // This id is what getViewFor reads back after each refresh.
        int id = widgets.createWidget(DiaryWidget.class, R.layout.app_widget_dairy);
        BodyMeasurement water = new BodyMeasurement();
        // The water amount is stored through setHeight, and the widget is expected to show it as
        // 1.5.
        water.setHeight(1.5f);
        water.setCreatedAt(System.currentTimeMillis());
        WaterIntakeDao.insert(water);
        DiaryWidget.refreshWidget(app);
        assertEquals("1.5", text(widgets.getViewFor(id), R.id.water));

        DetailedRecord food = new DetailedRecord();
        food.setTitle("Oats");
        food.setDuration(150f);
        food.setCreatedAt(System.currentTimeMillis());
        FoodDiaryDao.insertFood(food);
        // An empty Intent with no action still has to make the receiver redraw the widget with the
        // new calories.
        new ScheduleReceiver().onReceive(app, new Intent());
        View view = widgets.getViewFor(id);
        // Strips a trailing separator plus zeros, so "150", "150.0" and "150,00" all compare as
        // "150".
        assertEquals("150", text(view, R.id.calories).replaceAll("[.,]0+$", ""));

        view.findViewById(R.id.openDiary).performClick();
        // Clicking fires the widget's pending intent, which Robolectric records as the next
        // started activity.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HealthMateActivity.class.getName(), open.getComponent().getClassName());
        // The default 0 is never a resource id, so a missing extra fails this check.
        assertEquals(R.id.navigation_diary, open.getIntExtra("selected_menu_id", 0));
    }
}
