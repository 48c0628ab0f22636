/*
 * Robolectric test of the tags screen. It lists default tags followed by custom tags, and shows
 * the Pro notice instead of adding when not premium. With app_value_1 set, it rejects a duplicate
 * name, adds a new tag, and deletes a custom tag after confirmation. A user is signed up before
 * each test and the database is closed after it.
 */
package com.solvizo.healthmate.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.common.base.model.ChipItem;
import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.widgets.layout.ChipLayout;
import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.CustomTagDao;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TagsFragmentTest {

    @Before
    public void user() {
        HealthMateActivityTest.signedUp();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void listsDefaultAndCustomTagsAndAddsOnlyWithPro() {
        ChipItem run = new ChipItem();
        run.setName("Run");
        // One custom tag is stored before the screen opens.
        CustomTagDao.insert(run);
        TagsFragment fragment = HealthMateActivityTest.screen(R.id.navigation_tags);
        ChipLayout chips = fragment.getView().findViewById(R.id.chip_view);
        // 16 chips with Run at index 15 means 15 tags come before the custom one.
        assertEquals(16, chips.getChips().size());
        assertEquals("Run", chips.getChips().get(15).getLabel());

        // Without premium, the add button shows the Pro notice and stores nothing.
        fragment.getView().findViewById(R.id.add_record).performClick();
        AlertDialog shown = fragment.getBaseActivity().dialog;
        assertTrue(((TextView) shown.findViewById(R.id.message)).getText().toString()
                .endsWith(fragment.getString(R.string.info_pro_tags)));
        shown.dismiss();
        assertEquals(1, CustomTagDao.getAll().size());

        // app_value_1 set to true lets the add dialog open.
        AppPreferences.putBoolean("app_value_1", true);
        fragment.getView().findViewById(R.id.add_record).performClick();
        AlertDialog add = fragment.getBaseActivity().dialog;
        TextView name = add.findViewById(R.id.tag_name);
        name.setText("run");
        add.findViewById(R.id.add_record).performClick();
        // "run" differs from the stored "Run" only in case and is still rejected as existing.
        assertEquals(fragment.getString(R.string.error_tag_exists), name.getError().toString());
        name.setText("Yoga");
        add.findViewById(R.id.add_record).performClick();
        ShadowLooper.idleMainLooper();
        // 17 chips are the earlier 16 plus Yoga; Yoga is stored after Run.
        assertEquals(17, chips.getChips().size());
        assertEquals("Yoga", CustomTagDao.getAll().get(1).getLabel());

        // Child 16 is the Yoga chip; tapping its text opens a confirm dialog, and accepting
        // deletes the tag from storage and from the layout.
        chips.getChildAt(16).findViewById(R.id.chip_text).performClick();
        fragment.getBaseActivity().dialog.findViewById(R.id.button_accept).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, CustomTagDao.getAll().size());
        assertEquals(16, chips.getChildCount());
    }
}
