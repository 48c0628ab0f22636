package com.solvizo.healthmate.diary.food;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

import local.foodserver.FoodServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test support: the local food site, with no uploads yet and the app's tasks run at once. */
class LocalFoodSite {

    static FoodServer start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FoodServer.uploads().clear();
        return FoodServer.start();
    }

    static Intent intent(Class<?> screen, Serializable date, int mealType) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_date", date).putExtra("meal_type", mealType);
    }

    /** Lays the list out and taps a row; returns the row. */
    static View tapRow(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        return row;
    }
}
