package com.solvizo.healthmate.health_tools.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.FragmentHostActivity;
import app.prefs.AppPreferences;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ExerciseStats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ResultFragmentTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static void profile() {
        ExerciseStats user = new ExerciseStats();
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.DAY_OF_YEAR, -10);
        user.setDateOfBirth(born.getTimeInMillis());
        user.setName("Ann");
        user.setHeight(175f);
        user.setWeight(70f);
        UserDetailsDao.insert(user);
    }

    private static String shown(RecyclerView list, int row) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.result_value)).getText().toString();
    }

    @Test
    public void showsProfileResultsAndRecomputesEditedValuesWithoutSaving() {
        profile();
        ResultFragment fragment = FragmentHostActivity.host(new ResultFragment());
        RecyclerView list = fragment.getView().findViewById(R.id.health_calculator_list);
        assertEquals(View.INVISIBLE, list.getVisibility());
        androidx.appcompat.app.AlertDialog warning = fragment.getBaseActivity().dialog;
        ((com.android.droidinfinity.commonutilities.widgets.selection.CheckBox) warning.findViewById(R.id.cb_neverAskAgain)).setChecked(true);
        warning.findViewById(R.id.button_accept).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(AppPreferences.getBoolean("calc_show_warning", true));
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("22.86", shown(list, 0));

        fragment.getView().findViewById(R.id.edit).performClick();
        Intent edit = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(HealthCalculatorActivity.class.getName(), edit.getComponent().getClassName());
        HealthCalculatorActivity calc = Robolectric.buildActivity(HealthCalculatorActivity.class, edit).setup().get();
        assertEquals("30", ((TextView) calc.findViewById(R.id.age)).getText().toString());
        ((TextView) calc.findViewById(R.id.weight)).setText("80");
        ((TextView) calc.findViewById(R.id.waist)).setText("80");
        ((TextView) calc.findViewById(R.id.hip)).setText("95");
        calc.findViewById(R.id.calculate_health).performClick();
        assertTrue(calc.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(calc).getResultCode());

        fragment.onActivityResult(2, Activity.RESULT_OK, Shadows.shadowOf(calc).getResultIntent());
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("26.12", shown(list, 0));
        assertEquals(70f, UserDetailsDao.getUserDetails().getWeight(), 0f);
    }

    @Test
    public void invalidValuesShowTheFieldErrorAndReturnNothing() {
        profile();
        ExerciseStats item = UserDetailsDao.getUserDetails();
        HealthCalculatorActivity calc = Robolectric.buildActivity(HealthCalculatorActivity.class,
                new Intent().putExtra("intent_item", item)).setup().get();
        TextView age = calc.findViewById(R.id.age);
        age.setText("");
        calc.findViewById(R.id.calculate_health).performClick();
        assertEquals(calc.getString(R.string.error_enter_the_field), age.getError().toString());
        age.setText("3");
        ((TextView) calc.findViewById(R.id.waist)).setText("80");
        ((TextView) calc.findViewById(R.id.hip)).setText("95");
        calc.findViewById(R.id.calculate_health).performClick();
        assertEquals(calc.getString(R.string.error_enter_valid_value), age.getError().toString());
        age.setText("30");
        TextView weight = calc.findViewById(R.id.weight);
        weight.setText("500");
        calc.findViewById(R.id.calculate_health).performClick();
        assertEquals(calc.getString(R.string.error_enter_valid_value), weight.getError().toString());
        assertFalse(calc.isFinishing());
        assertNull(Shadows.shadowOf(calc).getResultIntent());
    }
}
