/*
 * Tests how AddFoodForMealActivity grades a searched food and fills its nutrition facts, with the
 * LocalFoodSite rule serving the site's data. Each open() builds a new activity from a food shaped
 * like a parser result. openFacts() then presses the help menu item and takes the facts fragment
 * out of the dialog. Whether the app_value_1 preference is true decides the rank icon and whether
 * the go_pro_1 view shows, so the test opens the screen once before setting it and once after.
 */
package com.solvizo.healthmate.diary.food;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.google.gson.Gson;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model.goal.Account;
import com.solvizo.healthmate.model2.DetailedRecord;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class AddFoodForMealActivityTest {

    @Rule
    public final LocalFoodSite site = new LocalFoodSite();

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /** A search result as the parser makes it: rank JSON with the site's food id, not yet graded. */
    AddFoodForMealActivity open() {
        DetailedRecord food = new DetailedRecord();
        food.setTitle("Chicken Breast");
        food.setWeight(3f);
        food.setPace(26f);
        Account rank = new Account();
        rank.setId("chicken-breast-4");
        food.setDevice(new Gson().toJson(rank));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFoodForMealActivity.class).putExtra("intent_item", food);
        AddFoodForMealActivity activity = Robolectric.buildActivity(AddFoodForMealActivity.class, intent).setup().get();
        // Runs the work the activity posted to the main looper during setup, so the rank icon is
        // final before the caller checks it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void onlyProGradesTheFoodAndShowsItsMicronutrientsFromTheSite() {
        AddFoodForMealActivity activity = open();
        // With the preference unset, the icon is the ic_go_pro drawable and the facts show the
        // go_pro_1 view.
        assertEquals(R.drawable.ic_go_pro, shadowOf(activity.foodRankIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, openFacts(activity).rootView.findViewById(R.id.go_pro_1).getVisibility());

        // The preference is read when a screen is set up, so a new activity must be opened after
        // changing it.
        AppPreferences.putBoolean("app_value_1", true);
        activity = open();
        assertEquals(R.drawable.ic_mood_great, shadowOf(activity.foodRankIcon.getDrawable()).getCreatedFromResId());
        NutritionFactsFragment facts = openFacts(activity);
        assertEquals(View.GONE, facts.rootView.findViewById(R.id.go_pro_1).getVisibility());
        // Only the leading digits are checked, sodium 63 and protein 26, and any text after them
        // is ignored.
        assertTrue(((TextView) facts.rootView.findViewById(R.id.sodium_gm)).getText().toString().startsWith("63"));
        assertTrue(((TextView) facts.rootView.findViewById(R.id.protein_gm)).getText().toString().startsWith("26"));
    }

    static NutritionFactsFragment openFacts(AddFoodForMealActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_help);
        ShadowLooper.idleMainLooper();
        // The facts fragment is the first child of the dialog helper's fragment manager, and it is
        // there only after the looper has been idled.
        return (NutritionFactsFragment) activity.dialogHelper.getChildFragmentManager().getFragments().get(0);
    }
}
