/*
 * A JUnit rule and helpers shared by the food tests. before() makes Robolectric's paused
 * AsyncTasks run inline, clears the uploads FoodServer recorded and starts the server; after()
 * stops the server. intent() and tapRow() are static helpers that build a screen's launch intent
 * and click a list row.
 */
package com.solvizo.healthmate.diary.food;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

import local.foodserver.FoodServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test support: the local food site for each test, with no uploads yet and the app's tasks run at once. */
class LocalFoodSite extends ExternalResource {

    private FoodServer server;

    @Override
    protected void before() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The uploads list is cleared before each start, so a test that counts uploads sees only
        // its own.
        FoodServer.uploads().clear();
        server = FoodServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * The date goes in as a Serializable, such as a Calendar, under intent_date, and the meal type
     * goes under meal_type.
     */
    static Intent intent(Class<?> screen, Serializable date, int mealType) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_date", date).putExtra("meal_type", mealType);
    }

    /** Lays the list out and taps a row; returns the row. */
    static View tapRow(RecyclerView list, int position) {
        // Idling first lets any adapter updates posted to the main looper reach the list before
        // layout.
        ShadowLooper.idleMainLooper();
        // A fixed 480 by 800 measure and layout gives the RecyclerView real bounds. Rows outside
        // that area are not laid out, so findViewByPosition returns null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the row's centre, 10 ms apart, make a tap. Idling afterwards runs
        // the work the click handlers posted.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        return row;
    }
}
