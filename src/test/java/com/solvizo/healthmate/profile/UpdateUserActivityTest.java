/*
 * Tests editing an existing profile. The setup inserts a profile named Ann, user details through
 * WeightTrackerFragmentTest.user() and a 70 kg weight row, then edit() opens the screen and types
 * a height. The first test crops a new photo through the image cropper and saves. It checks the
 * stored path, body sizes and recomputed BMI, then reopens the screen. The second test checks that
 * an out-of-range height is refused.
 */
package com.solvizo.healthmate.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lib.common.media.crop.ImageCropActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;
import com.solvizo.healthmate.health_tools.calculator.ResultFragmentTest;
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
        // This weight row is the one whose BMI must follow the new height.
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
        // The hip unit is switched with the calculator test's helper before 105 is typed.
        ResultFragmentTest.centimetres(activity, R.id.hip_unit);
        ((TextView) activity.findViewById(R.id.hip)).setText("105");
        activity.findViewById(R.id.select_profile_picture).performClick();
        // The photo button starts the cropper for a result; this intent both builds the cropper
        // and is later answered with its result.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        File picked = new File(activity.getCacheDir(), "picked.jpeg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // An 8 by 8 JPEG written to the cache serves as the picked image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The cropper asks for an image itself, so that request is answered with the picked file's
        // URI.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop button is reached by its position in the cropper's layout.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(1)).getChildAt(1).performClick(); // Crop
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's result intent is handed back as the answer to the profile screen's crop
        // request.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        activity.findViewById(R.id.update_user).performClick();

        File cropped = new File(activity.getCacheDir(), "ProfilePic.jpeg");
        // The cropped picture is saved under a fixed name in the cache, and the profile's tag
        // holds its path.
        assertEquals(cropped.getPath(), ProfileDao.getProfile().getTag());
        assertEquals(170f, UserDetailsDao.getUserDetails().getHeight(), 0.01f);
        assertEquals(105, UserDetailsDao.getUserDetails().getHip());
        // 70 / 1.7² ≈ 24.22 replaces the BMI of the existing weight row.
        assertEquals(70f / (1.7f * 1.7f), WeightTrackerDao.getLatest().getBmi(), 0.05f);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Reopened, the screen shows the photo, and a tap on it crops a new one.
        UpdateUserActivity again = edit("170");
        assertTrue(again.findViewById(R.id.profile_picture).isShown());
        // The photo loads asynchronously, so the looper is polled until the image view has a
        // drawable.
        RestoreDataActivityTest.await(() -> ((ImageView) again.findViewById(R.id.profile_picture)).getDrawable() != null);
        assertNotNull(((ImageView) again.findViewById(R.id.profile_picture)).getDrawable());
        again.findViewById(R.id.profile_picture).performClick();
        assertEquals(ImageCropActivity.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aHeightOutOfRangeShowsTheErrorAndSavesNothing() {
        UpdateUserActivity activity = edit("300");
        activity.findViewById(R.id.update_user).performClick();
        assertEquals(activity.getString(R.string.error_enter_valid_value), ((TextView) activity.findViewById(R.id.height)).getError().toString());
        // 175 is the height the setup stored; a refused edit leaves it unchanged and starts no
        // splash.
        assertEquals(175f, UserDetailsDao.getUserDetails().getHeight(), 0.01f);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
