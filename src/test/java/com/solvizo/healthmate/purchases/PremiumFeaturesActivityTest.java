/*
 * Robolectric test that follows a signed-up user from the tags screen's add button, through the
 * Pro notice dialog, to the premium page and then to the billing screen. The dialog's button sends
 * an implicit purchase-detail intent. The package manager must resolve that intent to the premium
 * page. The page is then built from that same intent, so the test drives exactly what the dialog
 * sent.
 */
package com.solvizo.healthmate.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.tags.TagsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumFeaturesActivityTest {

    /**
     * Closes the shared local database after each test so the next test opens a fresh one.
     */
    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void proFeatureDialogReachesThePremiumPageWhichOpensPurchases() {
        HealthMateActivityTest.signedUp();
        // Adding a tag without Pro shows the Pro notice.
        TagsFragment tags = HealthMateActivityTest.screen(R.id.navigation_tags);
        tags.getView().findViewById(R.id.add_record).performClick();
        // The Pro notice is held on the base activity's dialog field, so its button is reached
        // there rather than through the fragment's views.
        tags.getBaseActivity().dialog.findViewById(R.id.button).performClick();

        // Resolving the intent with the package manager checks that the manifest routes this
        // action to the premium page.
        Intent detail = shadowOf(tags.getActivity()).getNextStartedActivity();
        assertEquals("com.solvizo.health_mate.intent.PURCHASE_DETAIL", detail.getAction());
        assertEquals(PremiumFeaturesActivity.class.getName(),
                tags.getActivity().getPackageManager().resolveActivity(detail, 0).activityInfo.name);

        PremiumFeaturesActivity page = Robolectric.buildActivity(PremiumFeaturesActivity.class, detail).setup().get();
        page.findViewById(R.id.go_pro_1).performClick();
        // The billing screen is started explicitly by class name.
        assertEquals(BillingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Opening billing also finishes the premium page.
        assertTrue(page.isFinishing());
    }
}
