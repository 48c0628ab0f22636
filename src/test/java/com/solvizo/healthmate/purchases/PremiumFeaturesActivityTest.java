package com.solvizo.healthmate.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvizo.healthmate.R;

import app.base.FragmentHostActivity;
import app.dialog.ProFeatureDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumFeaturesActivityTest {

    @Test
    public void proFeatureDialogReachesThePremiumPageWhichOpensPurchases() {
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        AlertDialog dialog = ProFeatureDialog.showProFeatureDialog(host, "Food rank");
        assertEquals("Pro feature Food rank", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button).performClick();

        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals("com.solvizo.health_mate.intent.PURCHASE_DETAIL", detail.getAction());
        assertEquals(PremiumFeaturesActivity.class.getName(),
                host.getPackageManager().resolveActivity(detail, 0).activityInfo.name);

        PremiumFeaturesActivity page = Robolectric.buildActivity(PremiumFeaturesActivity.class, detail).setup().get();
        page.findViewById(R.id.go_pro_1).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
