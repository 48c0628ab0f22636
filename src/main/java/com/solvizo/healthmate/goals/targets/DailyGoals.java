/*
 * Derives daily targets from the latest weight entry stored before a date, plus the user profile.
 * computeMacroGoals turns that weight into a BMR, scales it by an activity factor into a calorie
 * total, and splits the total 50/20/30 into carb, fat and protein grams. computeWaterGoal scales
 * the same weight into a water amount in the preferred unit. Both read WeightTrackerDao first and
 * fall back to UserDetailsDao when no entry precedes the date.
 */
package com.solvizo.healthmate.goals.targets;

import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model.goal.Nutrition;
import com.solvizo.healthmate.model.goal.WaterLog;
import com.solvizo.healthmate.util.UnitConverter;
import app.prefs.AppPreferences;

public class DailyGoals {

    /**
     * Example: weight 70, height 175, age 30, gender 0 and activity 1 give BMR 700 + 1093.75 - 150
     * + 5 = 1648.75 and TDEE 2267.03, so calories is 2267, with about 283.4 g carb, 50.4 g fat and
     * 170.0 g protein.
     */
    public static Nutrition computeMacroGoals(long date) {

        float calories;
        int height_unit;
        int intensity;
        int gender;
        int age;
        int activity;
        float height;

        // The entry supplies only the weight value and its unit flag. The profile is always read,
        // because height, gender, age and activity come only from it.
        MealEntry2 lastMeal = WeightTrackerDao.getLastBefore(date);
        ExerciseStats user = UserDetailsDao.getUserDetails();
        if (lastMeal != null) {
            calories = lastMeal.getCalories();
            intensity = lastMeal.getServings();
        } else {
            calories = user.getWeightKg();
            intensity = user.getIntensity();
        }
        height = user.bodyFat;
        height_unit = user.pace;
        gender = user.reps;
        age = user.sets;
        activity = user.rating;
        // Flag 1 sends the value through lbToKg, so the formula always works on the converted
        // number.
        if (intensity == 1) {
            calories = UnitConverter.lbToKg(calories);
        }
        if (height_unit == 1) {
            height = UnitConverter.cmToInches(height);
        }
        double BMR;
        float weight = 10f * calories;
        //female : 10W + 6.25H - 5A - 161
        //male : 10W + 6.25H - 5A + 5
        if (gender == 0) {
            BMR = weight + (6.25 * (double) height) - (double) (5 * age) + 5;
        } else {
            BMR = weight + (6.25 * (double) height) - (double) (5 * age) - 161;
        }
        //0 : sedentary (little or no exercise),
        //1 : light exercise,
        //2 : moderate exercise,
        //3 : heavy exercise
        float TDEE = (float) BMR;
        // Any activity value other than 0, 1 or 2, negatives included, takes the 1.725 factor.
        if (activity == 0) {
            TDEE *= 1.2f;
        } else if (activity == 1) {
            TDEE *= 1.375f;
        } else if (activity == 2) {
            TDEE *= 1.55f;
        } else {
            TDEE *= 1.725f;
        }
        Nutrition nutrition = new Nutrition();
        // The cast truncates the calorie total, but the gram amounts below use the unrounded float
        // TDEE.
        nutrition.setCalories((int) TDEE);
        nutrition.setCarb(50);
        nutrition.setFat(20);
        nutrition.setProtein(30);

        float fat_gm, carb_gm, protein_gm;
        fat_gm = (nutrition.getFat() * TDEE) / 100;
        carb_gm = (nutrition.getCarb() * TDEE) / 100;
        protein_gm = (nutrition.getProtein() * TDEE) / 100;

        fat_gm /= 9;  //1gm of fat= 9cal
        carb_gm /= 4; //1gm of carb= 4cal
        protein_gm /= 4; //1gm of protein= 4cal

        nutrition.setFatGm(fat_gm);
        nutrition.setCarbGm(carb_gm);
        nutrition.setProteinGm(protein_gm);
        return nutrition;

    }

    public static WaterLog computeWaterGoal(long date) {
        float calories;
        int intensity;
        // Unlike computeMacroGoals, the profile is read only when no entry precedes the date. In
        // both branches flag 0 converts the value with kgToLb.
        MealEntry2 lastMeal = WeightTrackerDao.getLastBefore(date);
        if (lastMeal == null) {
            ExerciseStats user = UserDetailsDao.getUserDetails();
            calories = user.getWeightKg();
            intensity = user.intensity;
            if (intensity == 0) calories = UnitConverter.kgToLb(calories);
        } else {
            calories = lastMeal.getCalories();
            intensity = lastMeal.getServings();
            if (intensity == 0) calories = UnitConverter.kgToLb(calories);
        }

        int unit = AppPreferences.getInt("default_water_unit", 0);
        WaterLog waterLog = new WaterLog();
        // Example: a value of 160 gives 0.236588 * 160 / 16 = 2.366. That is stored as is when the
        // preference is 0, and otherwise converted by litresToFlOz.
        float amt = (0.236588f * calories) / 16f;
        if (unit != 0) amt = UnitConverter.litresToFlOz(amt);
        waterLog.setAmount(amt);
        waterLog.setUnit(unit);
        return waterLog;
    }

    /**
     * Gives the same result as getNutritionGoal, and each call rereads both DAOs.
     */
    public static Nutrition getDefaultNutrition(long date) {
        return computeMacroGoals(date);
    }

    public static Nutrition getNutritionGoal(long date) {
        return computeMacroGoals(date);
    }
}
