/*
 * Opens the diary statistics screen for today with a stored user profile and three food entries in
 * two meal types. It checks that the pager holds two pages and that the calorie title shows the
 * profile's goal. It also checks that the meal-type chart gets one slice per meal type with its
 * summed kcal, read through reflection on the chart's data fields.
 */
package com.solvizo.healthmate.diary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseStats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiaryStatisticsActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Writes a food entry at the current time through FoodDiaryDao.insert, with the given meal
     * type and the kcal value in setDuration.
     */
    private static void addFood(int mealType, float kcal) {
        DetailedRecord food = new DetailedRecord();
        food.setTitle("Food");
        food.setCreatedAt(System.currentTimeMillis());
        food.setMealType(mealType);
        food.setDuration(kcal);
        FoodDiaryDao.insert(food);
    }

    @Test
    public void theDayPageHandsTheDaysMealSumsAndGoalToItsCharts() throws InterruptedException {
        // Subtracting 30 years and then 2 more months puts the birth date between 30 and 31 years
        // ago, so the age does not depend on today's date.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.MONTH, -2);
        ExerciseStats user = new ExerciseStats();
        user.setName("A");
        user.setDateOfBirth(born.getTimeInMillis());
        user.setWeight(70f);
        user.setHeight(175f);
        UserDetailsDao.insert(user);
        // Meal type 0 gets 300 + 150 = 450 kcal and type 1 gets 500, the values the chart slices
        // must show.
        addFood(0, 300f);
        addFood(0, 150f);
        addFood(1, 500f);

        // The diary's summary card opens it with the day under intent_date.
        Intent intent = new Intent().putExtra("intent_date", Calendar.getInstance());
        DiaryStatisticsActivity activity = Robolectric.buildActivity(DiaryStatisticsActivity.class, intent).setup().get();
        // Polls up to 100 rounds of a 20 ms real sleep and a 250 ms main-looper advance until the
        // calories title has text, since it is not filled by the time setup returns.
        TitleView calories = null;
        for (int i = 0; i < 100 && (calories == null || calories.getText().length() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            calories = activity.findViewById(R.id.calories);
        }

        // With data there are two pages: the day and the overall trends.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The default chart type is the goal: the computed 1978 kcal for this profile.
        assertEquals(activity.getString(R.string.label_calories) + " :  1978 " + activity.getString(R.string.label_calorie_unit),
                calories.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container2).getVisibility());
        // Follows the chart's mData, then its mDataSet and that set's mValues list; each entry's y
        // field holds one slice value, in meal-type order.
        Object data = ReflectionHelpers.getField(activity.findViewById(R.id.meal_type_chart), "mData");
        List<?> slices = ReflectionHelpers.getField(ReflectionHelpers.getField(data, "mDataSet"), "mValues");
        assertEquals(2, slices.size());
        assertEquals(450f, (float) ReflectionHelpers.getField(slices.get(0), "y"), 0f);
        assertEquals(500f, (float) ReflectionHelpers.getField(slices.get(1), "y"), 0f);
    }
}
