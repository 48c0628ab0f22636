package com.solvizo.healthmate.diary.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.google.gson.Gson;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model.goal.Account;
import com.solvizo.healthmate.model2.DetailedRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import local.foodserver.FoodServer;

@RunWith(RobolectricTestRunner.class)
public class AddFoodForMealActivityTest {

    FoodServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalFoodSite.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A search result as the parser makes it: rank JSON with the site's food id, not yet graded. */
    AddFoodForMealActivity open() {
        DetailedRecord food = new DetailedRecord();
        food.setTitle("Chicken Breast");
        food.setNotes("oz");
        food.setWeight(3f);
        food.setDuration(140f);
        food.setCalories(3f);
        food.setSpeed(0.1f);
        food.setPace(26f);
        Account rank = new Account();
        rank.setId("chicken-breast-4");
        rank.setName("3.0");
        rank.setEmail("oz");
        food.setDevice(new Gson().toJson(rank));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFoodForMealActivity.class)
                .putExtra("intent_item", food).putExtra("intent_type", 0);
        AddFoodForMealActivity activity = Robolectric.buildActivity(AddFoodForMealActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void withoutProTheRankAndNutritionFactsAskForThePurchase() {
        AddFoodForMealActivity activity = open();
        assertEquals(R.drawable.ic_go_pro, shadowOf(activity.foodRankIcon.getDrawable()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals("com.solvizo.health_mate.intent.PURCHASE_DETAIL", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void proGradesTheFoodAndShowsItsMicronutrientsFromTheSite() {
        AppPreferences.putBoolean("app_value_1", true);
        AddFoodForMealActivity activity = open();
        assertEquals(R.drawable.ic_mood_great, shadowOf(activity.foodRankIcon.getDrawable()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.action_help);
        ShadowLooper.idleMainLooper();
        NutritionFactsFragment facts = (NutritionFactsFragment) activity.dialogHelper.getChildFragmentManager().getFragments().get(0);
        assertEquals(View.GONE, facts.rootView.findViewById(R.id.go_pro_1).getVisibility());
        assertTrue(((TextView) facts.rootView.findViewById(R.id.sodium_gm)).getText().toString().startsWith("63"));
        assertTrue(((TextView) facts.rootView.findViewById(R.id.protein_gm)).getText().toString().startsWith("26"));
    }
}
