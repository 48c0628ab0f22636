package app.dialog;

import static org.junit.Assert.*;

import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import app.base.FragmentHostActivity;
import app.prefs.AppPreferences;
import com.solvizo.healthmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J43: the rate prompt, at most once a day and never after "never ask again". */
@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

    @Test
    public void remindLaterWithNeverAskAgainEndsThePromptsAndExits() {
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        AlertDialog dialog = RateAppDialog.showRateAppDialog(activity, true);
        assertTrue(dialog.isShowing());
        assertTrue(System.currentTimeMillis() - AppPreferences.getLong("rate_dialog_last_shown", 0L) < 60000L);
        ((CompoundButton) dialog.findViewById(R.id.cb_neverAskAgain)).setChecked(true);
        dialog.findViewById(R.id.bt_remindLater).performClick();
        assertTrue(AppPreferences.getBoolean("RATING_DONE", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notShownAgainWithinADay() {
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        AppPreferences.putLong("rate_dialog_last_shown", System.currentTimeMillis() - 3600000L);
        assertNull(RateAppDialog.showRateAppDialog(activity, false));
        assertFalse(activity.isFinishing());
    }
}
