package app.dialog;

import static org.junit.Assert.*;

import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import app.prefs.AppPreferences;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** J43: the rate prompt, at most once a day and never after "never ask again". */
@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void remindLaterWithNeverAskAgainEndsThePromptsAndExits() {
        HealthMateActivityTest.signedUp();
        HealthMateActivity activity = HealthMateActivityTest.open(null);
        // The main screen's exit prompt, a day after the last prompt, on a draw that asks for a rating.
        AppPreferences.putLong("rate_dialog_last_shown", 0L);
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
