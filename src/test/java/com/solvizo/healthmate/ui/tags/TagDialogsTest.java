/*
 * Robolectric test of the tag picker that opens from the weight entry screen's tag row. It expects
 * custom tags listed before the screen's own tags, and checked tags returned as chips when
 * accepted. The picker's add button without Pro shows a notice and, once that closes, reopens the
 * picker with earlier picks still checked. A chip's delete icon removes it.
 */
package com.solvizo.healthmate.ui.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.base.model.ChipItem;

import com.android.droidinfinity.commonutilities.widgets.layout.ChipLayout;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.CustomTagDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.weight.AddWeightActivity;
import com.solvizo.healthmate.health.weight.WeightTrackerFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TagDialogsTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /** The picker's tag grid, laid out so its rows can be tapped. */
    public static RecyclerView grid(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.list_view);
        list.measure(0, 0);
        list.layout(0, 0, 900, 3000);
        return list;
    }

    @Test
    public void pickerListsCustomThenScreenTagsReturnsTheCheckedAndAddingNeedsPro() {
        ChipItem run = new ChipItem();
        run.setName("Run");
        CustomTagDao.insert(run);
        // Prepares the user through the weight tracker test's helper before the weight screen
        // opens.
        WeightTrackerFragmentTest.user();
        // The weight entry's tag row opens the picker with the weight screen's tags.
        AddWeightActivity activity = Robolectric.setupActivity(AddWeightActivity.class);
        activity.findViewById(R.id.placeholder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = grid(dialog);
        // Eight entries with Run first: the one custom tag, then seven of the weight screen's
        // tags.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Run", ((TextView) list.getChildAt(0).findViewById(R.id.chip_text)).getText().toString());
        list.getChildAt(0).performClick();
        // Accepting returns the checked tags, and Run becomes the first chip.
        dialog.findViewById(R.id.button_accept).performClick();
        ChipLayout chips = activity.findViewById(R.id.chip_view);
        assertEquals("Run", chips.getChips().get(0).getLabel());

        // Closing the Pro notice reopens the picker with the tags already picked still checked.
        activity.findViewById(R.id.placeholder).performClick();
        // The add button in the reopened picker shows the Pro notice, held in the activity's
        // dialog field.
        ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
        AlertDialog pro = activity.dialog;
        assertTrue(((TextView) pro.findViewById(R.id.message)).getText().toString().endsWith(activity.getString(R.string.info_pro_tags)));
        pro.dismiss();
        // Idling after the dismissal lets the picker reopen into activity.dialog.
        ShadowLooper.idleMainLooper();
        grid(activity.dialog).getChildAt(1).performClick();
        activity.dialog.findViewById(R.id.button_accept).performClick();
        // Run stays checked from the first pick, so checking row 1 as well gives two chips.
        assertEquals(2, chips.getChips().size());
        // The Pro path added no custom tag, so Run is still the only one.
        assertEquals(1, CustomTagDao.getAll().size());

        // A chip's delete icon removes it.
        chips.getChildAt(0).findViewById(R.id.delete_icon).performClick();
        // The delete icon removes the chip; two chips become one.
        assertEquals(1, chips.getChips().size());
    }
}
