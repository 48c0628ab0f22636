package com.solvizo.healthmate.util;

/**
 * Labels for the analytics events of the food screens: a food (meal) type index, as the food
 * type spinner orders it (breakfast, lunch, snacks, dinner), to a fixed English label.
 */
public class DateFormatter {

    private static final String[] MEAL_TYPES = {"Breakfast", "Lunch", "Snacks", "Dinner"};

    public static String formatMealType(int type) {
        return MEAL_TYPES[type];
    }

    public static String getFoodTypeLabel(int type) {
        return formatMealType(type);
    }

    public static String getMealTypeName(int type) {
        return formatMealType(type);
    }
}
