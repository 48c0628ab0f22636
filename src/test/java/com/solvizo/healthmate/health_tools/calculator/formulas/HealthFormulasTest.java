/*
 * Checks the body formulas against hand-worked figures for one fixed profile. Each test takes a
 * fresh copy from man() and changes one field. bmiAndBodyFat covers two single-value formulas. The
 * second test checks the calculator's full result list and the shorter basic list, where only the
 * activity level changes the energy figure.
 */
package com.solvizo.healthmate.health_tools.calculator.formulas;

import static org.junit.Assert.assertEquals;

import com.solvizo.healthmate.model.goal.Interval;
import com.solvizo.healthmate.model2.ExerciseStats;

import org.junit.Test;

import java.util.ArrayList;

public class HealthFormulasTest {

    /** Male, 30 years, 70 kg, 175 cm, sedentary, no waist or hip. */
    private static ExerciseStats man() {
        ExerciseStats s = new ExerciseStats();
        s.setGender(0);
        s.setSets(30);
        s.setWeight(70f);
        s.setWeightUnit(0);
        s.setHeight(175f);
        s.setHeightUnit(0);
        s.setActivityLevel(0);
        return s;
    }

    @Test
    public void bmiAndBodyFat() {
        ExerciseStats pounds = man();
        // 154.3234 lb times 0.45359237 is 70 kg, so unit 1 must give the same 70 / 1.75² = 22.857
        // as the metric profile.
        pounds.setWeight(154.3234f);
        pounds.setWeightUnit(1);
        assertEquals(22.857f, HealthFormulas.bodyMassIndex(pounds), 0.001f);
        ExerciseStats woman = man();
        woman.setGender(1);
        // The same figures with gender 1 are expected to give 26.829.
        assertEquals(26.829f, HealthFormulas.estimateDeviation(woman), 0.001f);
    }

    @Test
    public void calculatorResultsDropUnsetWaistAndHip() {
        // With waist and hip never set, nine entries come back. The 1648.75 at index 3 works out
        // as 10·70 + 6.25·175 − 5·30 + 5.
        ArrayList<Interval> r = HealthFormulas.calculateResults(null, man());
        assertEquals(9, r.size());
        assertEquals(76.1f, r.get(1).getWeight(), 0.001f);
        assertEquals(1648.75f, r.get(3).getWeight(), 0.001f);
        assertEquals(56.52f, r.get(4).getWeight(), 0.001f);
        assertEquals(13.061f, r.get(5).getWeight(), 0.001f);
        // Index 6 is index 3 times 1.2 for level 0, which is 1978.5; the expected value is that
        // product rounded to 1979, hence the zero tolerance.
        assertEquals(1979f, r.get(6).getWeight(), 0f);
        assertEquals(2.2819f, r.get(7).getWeight(), 0.001f);
        assertEquals(65.45f, r.get(8).getWeight(), 0.001f);

        ArrayList<Interval> basic = HealthFormulas.basicResults(man());
        assertEquals(1979f, basic.get(2).getWeight(), 0f);
        ExerciseStats active = man();
        active.setActivityLevel(3);
        // Level 3 scales the same base by 1.725: 1648.75 × 1.725 = 2844.09, expected rounded to
        // 2844.
        assertEquals(2844f, HealthFormulas.basicResults(active).get(2).getWeight(), 0f);
    }
}
