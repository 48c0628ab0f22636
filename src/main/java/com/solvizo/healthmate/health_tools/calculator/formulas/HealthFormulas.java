/*
 * Static formulas that turn an ExerciseStats holding body measurements and unit indices into
 * health metrics. A weight unit index (intensity) of 0 reads weightKg as kilograms, and any other
 * value reads it as pounds converted with UnitConverter. A height unit index (pace) of 0 reads
 * bodyFat as centimetres, and any other value passes it through cmToInches. calculateResults
 * builds the full list of Interval entries or returns null for an unrealistic lean mass, and
 * basicResults builds a short list. calculateBmi and calculateBodyFat delegate to bodyMassIndex
 * and estimateDeviation.
 */
package com.solvizo.healthmate.health_tools.calculator.formulas;

import app.base.BaseActivity;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model.goal.Interval;
import com.solvizo.healthmate.util.UnitConverter;

import java.util.ArrayList;

public class HealthFormulas {

    /**
     * Gives the gap between value and size as a percentage of size, never negative for a positive
     * size: a value of 110 or 90 with a size of 100 both give 10. A size of 0 gives Infinity, or
     * NaN when value is also 0.
     */
    public static float percentChange(float value, float size) {
        if (value > size) {
            return ((value - size) / size) * 100;
        } else {
            return ((size - value) / size) * 100;
        }
    }

    // Body mass index from the item's weight and height
    public static float bodyMassIndex(ExerciseStats item) {
        float weightKg = item.getIntensity() == 0 ? item.getWeightKg() : UnitConverter
                .lbToKg(item.getWeightKg());
        float height = item.getPace() == 0 ? item.getBodyFat() : UnitConverter.cmToInches(item
                .getBodyFat());
        // Converts to metres before squaring: 70 kg at 175 cm gives 70 / (1.75 × 1.75) ≈ 22.86.
        height = height / 100;
        return weightKg / (height * height);
    }

    // Used to calculate health calculator results
    public static ArrayList<Interval> calculateResults(BaseActivity activity, ExerciseStats item) {
        float age = item.getSets();
        float kg, pound;

        if (item.getIntensity() == 0) {
            kg = item.getWeightKg();
            pound = UnitConverter.kgToLb(item.getWeightKg());
        } else {
            pound = item.getWeightKg();
            kg = UnitConverter.lbToKg(item.getWeightKg());
        }

        float cm = 0;
        if (item.getPace() == 0) {
            cm = item.getBodyFat(); // CMs
        } else {
            cm = UnitConverter.cmToInches(item.getBodyFat());
        }

        // Hip and waist are passed through cmToInches when their unit index is 0 and used
        // unchanged otherwise.
        float hip = item.getCooldown() == 0 ? UnitConverter.cmToInches(item.getWarmup()) : item.getWarmup();
        float waist = item.getStride() == 0 ? UnitConverter.cmToInches(item.getCadence()) : item.getCadence();

        float height = cm / 100;
        float BMI = kg / (height * height);
        float ponderalIndex = kg / (height * height * height);
        float IBW; // Ideal Body Weight
        float BFP; // Body Fat Percentage
        float BMR; // BASAL_METABOLIC_RATE
        float leanBW; // Lean body weight

        if (item.getReps() == 0) { //Male
            // Lean weight follows the James formula and BMR follows Mifflin-St Jeor (+5 here, -161
            // in the other branch); any reps value other than 0 takes the second branch. Example
            // with reps 0, 80 kg, 180 cm and age 40: BMR = 800 + 1125 - 200 + 5 = 1730, leanBW =
            // 88 - 128 × (80/180)² ≈ 62.72, and BFP below becomes 100 - 100 × 62.72 / 80 ≈ 21.6.
            IBW = (float) (59 + 1.9 * UnitConverter.getInchesOverFiveFeet(cm));
            leanBW = (float) ((1.1 * kg) - (kg * kg / (cm * cm) * 128));
            BMR = (float) (10 * kg + 6.25 * cm - 5 * age + 5);
        } else {    //Female
            IBW = (float) (49 + 1.7 * UnitConverter.getInchesOverFiveFeet(cm));
            leanBW = (float) ((1.07 * kg) - (kg * kg / (cm * cm) * 148));
            BMR = (float) (10 * kg + 6.25 * cm - 5 * age - 161);
        }

        // Lean weight turns non-positive once the squared term outweighs the linear one: with reps
        // 0 at 150 cm, that happens from about 193.4 kg, and a height of 0 with a positive weight
        // gives negative infinity. Callers must handle the null.
        if (leanBW <= 0) {
            activity.showShortSnackbarRes(R.string.error_realistic_value);
            return null;
        }

        BFP = 100f - 100 * leanBW / kg;
        float ABSI; //A Body Shape Index
        float WHR = waist / cm; // Waist-to-height ratio
        float WFR = waist / hip; // Waist-to-hip ratio
        // Divides hip by height to the power 1.5 (height × √height).
        ABSI = (float) (hip / (height * Math.sqrt(height)));
        float FWU = (float) (pound * 0.236588 / 16);
        float dailyCaloricIntakes;
        float exerciseTargetHeartRate;

        // Ratings 0, 1 and 2 pick fixed multipliers, and any other value, negatives included,
        // falls to the 1.725 branch. In the example, rating 0 gives Math.round(1730 × 1.2) = 2076
        // and a heart-rate value of (208 - 28) × 0.35 ≈ 63.
        if (item.getRating() == 0) { // Sedentary
            dailyCaloricIntakes = Math.round(BMR * 1.2);
            exerciseTargetHeartRate = (208 - 0.7f * age) * 0.35f;
        } else if (item.getRating() == 1) { // Light activity
            dailyCaloricIntakes = Math.round(BMR * 1.375);
            exerciseTargetHeartRate = (208 - 0.7f * age) * 0.45f;
        } else if (item.getRating() == 2) { // Active
            dailyCaloricIntakes = Math.round(BMR * 1.55);
            exerciseTargetHeartRate = (208 - 0.7f * age) * 0.55f;
        } else { // Very active
            dailyCaloricIntakes = Math.round(BMR * 1.725);
            exerciseTargetHeartRate = (208 - 0.7f * age) * 0.65f;
        }

        // -1 marks a value to drop. A zero waist removes both waist ratios, and a zero hip removes
        // the waist-to-hip ratio and ABSI, so with both zero the list shrinks from 12 entries to
        // 9.
        if (waist == 0) {
            WHR = -1;
            WFR = -1;
        }
        if (hip == 0) {
            WFR = -1;
            ABSI = -1;
        }

        ArrayList<Interval> result = new ArrayList<>();
        result.add(new Interval(0, 0, BMI));
        result.add(new Interval(1, 1, IBW));
        result.add(new Interval(2, 2, BFP));
        result.add(new Interval(3, 3, (float) BMR));
        result.add(new Interval(4, 4, leanBW));
        result.add(new Interval(5, 5, WHR));
        result.add(new Interval(6, 6, WFR));
        result.add(new Interval(7, 7, ponderalIndex));
        result.add(new Interval(8, 8, ABSI));
        result.add(new Interval(9, 9, dailyCaloricIntakes));
        result.add(new Interval(10, 10, FWU));
        result.add(new Interval(11, 11, exerciseTargetHeartRate));

        // Removes entries whose getWeight() is -1. After each removal i is reset, and with the
        // increment the scan resumes from the second entry of the shortened list.
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).getWeight() == -1) {
                result.remove(i);
                i = 0;
            }
        }

        return result;
    }

    /**
     * Repeats the body-fat steps of calculateResults but skips the lean-mass check, so a
     * non-positive lean mass yields 100 or more instead of null. BFP holds the lean weight until
     * the final step.
     */
    public static float estimateDeviation(ExerciseStats item) {
        float kg = item.getIntensity() == 0 ? item.getWeightKg() : UnitConverter.lbToKg(item.getWeightKg());
        float cm = 0;
        if (item.getPace() == 0) {
            cm = item.getBodyFat(); // CMs
        } else {
            cm = UnitConverter.cmToInches(item.getBodyFat());
        }

        float BFP; // Body Fat Percentage

        if (item.getReps() == 0) { //Male
            BFP = (float) ((1.1 * kg) - (kg * kg / (cm * cm) * 128));
        } else {    //Female
            BFP = (float) ((1.07 * kg) - (kg * kg / (cm * cm) * 148));
        }

        BFP = 100f - 100 * BFP / kg;
        return BFP;
    }

    // Used to calculate basic health calculator results
    public static ArrayList<Interval> basicResults(ExerciseStats item) {
        float age = item.getSets();
        float kg = item.getIntensity() == 0 ? item.getWeightKg() : UnitConverter.lbToKg(item.getWeightKg());

        float cm = 0;
        if (item.getPace() == 0) {
            cm = item.getBodyFat(); // CMs
        } else {
            cm = UnitConverter.cmToInches(item.getBodyFat());
        }

        float height = cm / 100;
        float BMI = kg / (height * height);
        float IBW; // Ideal Body Weight
        float BMR; // BASAL_METABOLIC_RATE

        if (item.getReps() == 0) { //Male
            IBW = (float) (59 + 1.9 * UnitConverter.getInchesOverFiveFeet(cm));
            BMR = (float) (10 * kg + 6.25 * cm - 5 * age + 5);
        } else {    //Female
            IBW = (float) (49 + 1.7 * UnitConverter.getInchesOverFiveFeet(cm));
            BMR = (float) (10 * kg + 6.25 * cm - 5 * age - 161);
        }

        float dailyCaloricIntakes;
        if (item.getRating() == 0) { // Sedentary
            dailyCaloricIntakes = Math.round(BMR * 1.2);
        } else if (item.getRating() == 1) { // Light activity
            dailyCaloricIntakes = Math.round(BMR * 1.375);
        } else if (item.getRating() == 2) { // Active
            dailyCaloricIntakes = Math.round(BMR * 1.55);
        } else { // Very active
            dailyCaloricIntakes = Math.round(BMR * 1.725);
        }

        // Converts the ideal weight to pounds only when the weight unit index is exactly 1.
        if (item.getIntensity() == 1) {
            IBW = UnitConverter.kgToLb(IBW);
        }

        ArrayList<Interval> result = new ArrayList<>();
        result.add(new Interval(0, 0, BMI));
        result.add(new Interval(1, 1, IBW));
        // Takes 2 as the first argument and 9 as the second, the number calculateResults gives its
        // daily-calorie entry.
        result.add(new Interval(2, 9, (float) dailyCaloricIntakes));

        return result;
    }

    public static float calculateBmi(ExerciseStats item) {
        return bodyMassIndex(item);
    }

    public static float calculateBodyFat(ExerciseStats item) {
        return estimateDeviation(item);
    }
}
