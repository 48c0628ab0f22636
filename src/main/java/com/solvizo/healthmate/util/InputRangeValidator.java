/*
 * Checks a numeric input against bounds that depend on the unit spinner's selected index,
 * returning false when the value lies outside the range for index 0 or 1. Indexes other than 0 and
 * 1 match none of the bounds and always pass.
 */
package com.solvizo.healthmate.util;

import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;

public class InputRangeValidator {

    /**
     * Index 0 accepts 100 to 250 and index 1 accepts 40 to 100, both ends included. For example,
     * 99.5 at index 0 fails, while 250 passes.
     */
    public static boolean isValidWeight(InputText inputText, Spinner unit) {
        float input = TextInputUtils.getFloatValue(inputText);
        int weightUnit = unit.getSelectedIndex();
        if ((weightUnit == 0 && input < 100) ||
                (weightUnit == 1 && input < 40)) {
            return false;
        }

        if ((weightUnit == 0 && input > 250) ||
                (weightUnit == 1 && input > 100)) {
            return false;
        }
        return true;
    }

    public static boolean isValidWeightOrUnset(InputText inputText, Spinner unit, boolean setValue) {
        float input = TextInputUtils.getFloatValue(inputText);
        int weightUnit = unit.getSelectedIndex();
        // When setValue is true, a zero input passes before any bound is checked. Otherwise index
        // 0 accepts 15 to 100 and index 1 accepts 35 to 255.
        if (input == 0 && setValue) {
            return true;
        }
        if ((weightUnit == 0 && input < 15) ||
                (weightUnit == 1 && input < 35)) {
            return false;
        }

        if ((weightUnit == 0 && input > 100) ||
                (weightUnit == 1 && input > 255)) {
            return false;
        }
        return true;
    }

    public static boolean isValidTarget(InputText inputText, Spinner unit) {
        float input = TextInputUtils.getFloatValue(inputText);
        int weightUnit = unit.getSelectedIndex();
        // Index 0 accepts 30 to 200 and index 1 accepts 65 to 500, both ends included.
        if ((weightUnit == 0 && input < 30) ||
                (weightUnit == 1 && input < 65)) {
            return false;
        }

        if ((weightUnit == 0 && input > 200) ||
                (weightUnit == 1 && input > 500)) {
            return false;
        }
        return true;
    }

    public static boolean isValidTargetOrUnset(InputText inputText, Spinner unit, boolean setValue) {
        float input = TextInputUtils.getFloatValue(inputText);
        int weightUnit = unit.getSelectedIndex();
        // Same shape and bounds as isValidWeightOrUnset: with setValue true, 0 passes; otherwise
        // the range is 15 to 100 at index 0 and 35 to 255 at index 1.
        if (input == 0 && setValue) {
            return true;
        }
        if ((weightUnit == 0 && input < 15) ||
                (weightUnit == 1 && input < 35)) {
            return false;
        }

        if ((weightUnit == 0 && input > 100) ||
                (weightUnit == 1 && input > 255)) {
            return false;
        }
        return true;
    }

}
