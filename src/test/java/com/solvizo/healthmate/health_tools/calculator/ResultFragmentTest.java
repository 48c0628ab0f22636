/*
 * Checks the health calculator result screen for the signed-up profile, along with the
 * HealthCalculatorActivity that edits its inputs. The result list stays hidden until the warning
 * dialog is accepted. Editing goes through the started calculator, whose result intent is handed
 * back to the screen, and the recomputed list is checked while the stored profile keeps its
 * weight. The second test exercises the calculator's field validation on its own.
 */
package com.solvizo.healthmate.health_tools.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.widgets.selection.CheckBox;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResultFragmentTest {

    @Before
    public void user() {
        HealthMateActivityTest.signedUp();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Every call sets the text and then taps calculate, so each one runs a full calculation; the
     * view is returned so its error can be read.
     */
    private static TextView type(Activity a, int id, String text) {
        TextView view = a.findViewById(id);
        view.setText(text);
        a.findViewById(R.id.calculate_health).performClick();
        return view;
    }

    /**
     * Laying the list out creates its children; row 0 holds the BMI, 70 / 1.75² = 22.857, shown as
     * 22.86.
     */
    private static String bmi(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return ((TextView) list.getChildAt(0).findViewById(R.id.result_value)).getText().toString();
    }

    /** The value the list shows under the given label. */
    private static String result(RecyclerView list, String label) {
        // Searches only the laid-out children, so it must run after bmi(). It returns null when no
        // row has the label.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.calculation_type)).getText().toString().equals(label))
                return ((TextView) list.getChildAt(i).findViewById(R.id.result_value)).getText().toString();
        return null;
    }

    /** Picks "Centimetres" in a waist or hip unit spinner, as a user would. */
    public static void centimetres(Activity a, int id) {
        ((Spinner) a.findViewById(id)).onItemClick(null, null, Arrays.asList(a.getResources().getStringArray(R.array.waist_hip_unit_2)).indexOf("Centimetres"), 0);
    }

    @Test
    public void showsProfileResultsAndRecomputesEditedValuesWithoutSaving() {
        ResultFragment fragment = HealthMateActivityTest.screen(R.id.navigation_health_calculator);
        RecyclerView list = fragment.getView().findViewById(R.id.health_calculator_list);
        // Ticking never-ask-again before accepting both shows the list and stores
        // calc_show_warning as false.
        assertEquals(View.INVISIBLE, list.getVisibility());
        ((CheckBox) fragment.getBaseActivity().dialog.findViewById(R.id.cb_neverAskAgain)).setChecked(true);
        fragment.getBaseActivity().dialog.findViewById(R.id.button_accept).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(AppPreferences.getBoolean("calc_show_warning", true));
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("22.86", bmi(list));

        fragment.getView().findViewById(R.id.edit).performClick();
        // The edit button starts the calculator, which is built from that intent and shows the
        // profile's age.
        Intent edit = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        HealthCalculatorActivity calc = Robolectric.buildActivity(HealthCalculatorActivity.class, edit).setup().get();
        assertEquals("30", ((TextView) calc.findViewById(R.id.age)).getText().toString());
        // Every type() recalculates; after the last one, with weight 80 and waist and hip in
        // centimetres, the result is RESULT_OK.
        type(calc, R.id.weight, "80");
        centimetres(calc, R.id.waist_unit);
        centimetres(calc, R.id.hip_unit);
        type(calc, R.id.waist, "90");
        type(calc, R.id.hip, "98");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(calc).getResultCode());

        // With the returned values the list grows from 9 to 12 rows. BMI is 80 / 3.0625 ≈ 26.12,
        // waist-hip is 90 / 98 ≈ 0.92 and waist-height is 90 / 175 ≈ 0.51. The profile keeps its
        // 70 kg.
        Shadows.shadowOf(fragment.getActivity()).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(calc).getResultIntent());
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("26.12", bmi(list));
        assertEquals("0.92", result(list, "Waist hip ratio"));
        assertEquals("0.51", result(list, "Waist height ratio"));
        assertEquals(70f, UserDetailsDao.getUserDetails().getWeight(), 0f);
    }

    @Test
    public void invalidValuesShowTheFieldErrorAndReturnNothing() {
        // Opened with only the profile in intent_item.
        HealthCalculatorActivity calc = Robolectric.buildActivity(HealthCalculatorActivity.class,
                new Intent().putExtra("intent_item", UserDetailsDao.getUserDetails())).setup().get();
        // An empty age gets error_enter_the_field. Waist and hip are then filled so that the next
        // error comes from age 3, and weight 500 is flagged once age is valid again. The screen
        // returns no result and does not finish.
        assertEquals(calc.getString(R.string.error_enter_the_field), type(calc, R.id.age, "").getError().toString());
        type(calc, R.id.waist, "80");
        type(calc, R.id.hip, "95");
        assertEquals(calc.getString(R.string.error_enter_valid_value), type(calc, R.id.age, "3").getError().toString());
        TextView weight = calc.findViewById(R.id.weight);
        weight.setText("500");
        type(calc, R.id.age, "30");
        assertEquals(calc.getString(R.string.error_enter_valid_value), weight.getError().toString());
        assertFalse(calc.isFinishing());
        assertNull(Shadows.shadowOf(calc).getResultIntent());
    }
}
