package com.solvizo.healthmate.ui.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.base.FragmentHostActivity;
import app.core.common.base.model.ChipItem;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.CustomTagDao;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TagDialogsTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static RecyclerView grid(AlertDialog dialog) {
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
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        ArrayList<ChipItem> before = new ArrayList<>();
        before.add(new ChipItem(-2, "ic_food", "After food", R.id.navigation_weight_tracker));
        ArrayList<ChipItem> picked = new ArrayList<>();
        AlertDialog dialog = TagDialogs.showSelectTagDialog(activity, R.id.navigation_weight_tracker, before, picked::addAll);
        RecyclerView list = grid(dialog);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Run", ((TextView) list.getChildAt(0).findViewById(R.id.chip_text)).getText().toString());
        list.getChildAt(0).performClick();
        dialog.findViewById(R.id.button_accept).performClick();
        assertEquals(2, picked.size());
        assertEquals("Run", picked.get(0).getLabel());
        assertEquals(-2, picked.get(1).getId());

        dialog = TagDialogs.showSelectTagDialog(activity, R.id.navigation_sleep, before, picked::addAll);
        dialog.findViewById(R.id.add).performClick();
        AlertDialog pro = activity.dialog;
        assertTrue(((TextView) pro.findViewById(R.id.message)).getText().toString().endsWith(activity.getString(R.string.info_pro_tags)));
        pro.dismiss();
        ShadowLooper.idleMainLooper();
        assertNotSame(pro, activity.dialog);
        assertEquals(10, grid(activity.dialog).getAdapter().getItemCount());
        assertEquals(1, CustomTagDao.getAll().size());
    }
}
