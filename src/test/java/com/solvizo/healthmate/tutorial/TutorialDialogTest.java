package com.solvizo.healthmate.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.FragmentHostActivity;

import com.solvizo.healthmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialDialogTest {

    @Test
    public void showsThePagesItIsGivenHidesMinusOneAndClosesOnOk() {
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        AlertDialog dialog = TutorialDialog.show(activity, R.drawable.ic_tutorial_sleep, 1, R.string.tutorial_sleep_title_1,
                R.string.tutorial_sleep_content_1, -1, R.string.tutorial_sleep_content_2);
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) dialog.findViewById(R.id.image)).getScaleType());
        assertEquals(activity.getString(R.string.tutorial_sleep_title_1), ((TextView) dialog.findViewById(R.id.title1)).getText().toString());
        assertEquals(activity.getString(R.string.tutorial_sleep_content_2), ((TextView) dialog.findViewById(R.id.content2)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.title2).getVisibility());
        dialog.findViewById(R.id.button_accept).performClick();
        assertFalse(dialog.isShowing());
        assertNull(TutorialDialog.show(null, -1, 0, -1, R.string.tutorial_pulse_content_1, -1, -1));
    }
}
