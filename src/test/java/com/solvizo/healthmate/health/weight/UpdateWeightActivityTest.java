/*
 * Edits and deletes weight rows through UpdateWeightActivity, opened with a row from
 * WeightTrackerDao.getAll(). It uses the same profile and 70 kg seed row as AddWeightActivityTest.
 * The single test runs an edit, a confirmed delete and a refused delete of the last row, and each
 * step depends on the rows the step before it left.
 */
package com.solvizo.healthmate.health.weight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.droidinfinity.commonutilities.widgets.advanced.ScaleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateWeightActivityTest {

    @Before
    public void setUp() {
        WeightTrackerFragmentTest.user();
        WeightTrackerDao.insert(WeightTrackerFragmentTest.row(70f, 1000L));
    }

    @After
    public void close() { DatabaseHelper.closeDatabase(); }

    /** Opened as WeightListFragment opens it: the tapped row in intent_item. */
    private static UpdateWeightActivity open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateWeightActivity.class);
        // The index follows getAll() order. The test relies on index 1 being the row dated 2000,
        // because its edit is what getLatest() returns.
        intent.putExtra("intent_item", WeightTrackerDao.getAll().get(index));
        return Robolectric.buildActivity(UpdateWeightActivity.class, intent).setup().get();
    }

    @Test
    public void editsTheWeightAndDeletesARowButNeverTheLastOne() {
        WeightTrackerDao.insert(WeightTrackerFragmentTest.row(69f, 2000L));
        // The 69 kg row becomes 67 kg, with a BMI of 67 / 3.0625 ≈ 21.88.
        UpdateWeightActivity activity = open(1);
        ((ScaleView) activity.findViewById(R.id.weight_scale)).dispatchValue(67f);
        activity.findViewById(R.id.update_weight).performClick();
        assertEquals(67f, WeightTrackerDao.getLatest().getWeight(), 0.01f);
        assertEquals(67f / (1.75f * 1.75f), WeightTrackerDao.getLatest().getBmi(), 0.05f);
        assertTrue(activity.isFinishing());

        // The same row is opened again, deleted and confirmed, which leaves only the 70 kg seed.
        shadowOf(open(1)).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        assertEquals(1, WeightTrackerDao.getCount());
        assertEquals(70f, WeightTrackerDao.getLatest().getWeight(), 0.01f);

        // With one row left, delete shows error_min_weight_record in the dialog message and
        // removes nothing.
        activity = open(0);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.error_min_weight_record), message.getText().toString());
        assertEquals(1, WeightTrackerDao.getCount());
    }
}
