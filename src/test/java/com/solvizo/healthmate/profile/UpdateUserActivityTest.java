package com.solvizo.healthmate.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.model2.MealEntry;
import com.solvizo.healthmate.splash.SplashScreenActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserActivityTest {

    @Before
    public void profile() {
        MealEntry profile = new MealEntry();
        profile.setTitle("Ann");
        ProfileDao.insert(profile);
        WeightTrackerFragmentTest.user();
        WeightTrackerDao.insert(WeightTrackerFragmentTest.row(70f, 1000L));
    }

    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    private static UpdateUserActivity edit(String height) {
        UpdateUserActivity activity = Robolectric.buildActivity(UpdateUserActivity.class, new Intent()).setup().get();
        ((TextView) activity.findViewById(R.id.height)).setText(height);
        return activity;
    }

    @Test
    public void editsTheProfileWithACroppedPhotoRecomputesBmiAndRestartsTheSplash() throws Exception {
        UpdateUserActivity activity = edit("170");
        activity.findViewById(R.id.select_profile_picture).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        File cropped = new File(activity.getCacheDir(), "ProfilePic.jpeg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        activity.findViewById(R.id.update_user).performClick();

        assertEquals(cropped.getPath(), ProfileDao.getProfile().getTag());
        assertEquals(170f, UserDetailsDao.getUserDetails().getHeight(), 0.01f);
        assertEquals(70f / (1.7f * 1.7f), WeightTrackerDao.getLatest().getBmi(), 0.05f);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHeightOutOfRangeShowsTheErrorAndSavesNothing() {
        UpdateUserActivity activity = edit("300");
        activity.findViewById(R.id.update_user).performClick();
        assertEquals(activity.getString(R.string.error_enter_valid_value), ((TextView) activity.findViewById(R.id.height)).getError().toString());
        assertEquals(175f, UserDetailsDao.getUserDetails().getHeight(), 0.01f);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
