package app.dialog;

import static org.junit.Assert.*;

import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import app.base.FragmentHostActivity;
import app.prefs.AppPreferences;
import com.solvizo.healthmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** J43: the rate prompt, at most once a day and never after "never ask again". */
@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

    @Test
    public void remindLaterWithNeverAskAgainEndsThePromptsAndExits() {
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        AlertDialog dialog = RateAppDialog.showRateAppDialog(activity, true);
        // Shown now, so not again within the day.
        assertNull(RateAppDialog.showRateAppDialog(activity, false));
        assertFalse(activity.isFinishing());
        ((CompoundButton) dialog.findViewById(R.id.cb_neverAskAgain)).setChecked(true);
        dialog.findViewById(R.id.bt_remindLater).performClick();
        assertTrue(AppPreferences.getBoolean("RATING_DONE", false));
        assertTrue(activity.isFinishing());
    }
}
