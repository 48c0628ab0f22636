/*
 * Nested holder classes shaped like a food search response: a list of wrappers, each holding one
 * food with its id, name, brand, verified flag, serving sizes and nutrient values. Calories sit
 * one level deeper than the other nutrients, inside an Energy object under nutrition.
 */
package com.solvizo.healthmate.diary.food.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The food site's search JSON, as FoodSearchParser reads it with Gson. Field names match the
 * remote JSON.
 */
public class FoodSearchResult {

    /**
     * Null when the response has no items key, because Gson leaves absent fields at their Java
     * defaults (null for objects, 0 for floats).
     */
    public ArrayList<FoodItemWrapper> items;

    public static class FoodItemWrapper {
        public FoodItem item;
    }

    public static class FoodItem {
        public String id;
        public String name;
        public String brand;
        public boolean verified;
        /**
         * Each serving carries the same three fields as NutriBaseModel.ServingSize, so it can be
         * copied across field by field.
         */
        public List<ServingSizeDto> servings;
        public Nutrition nutrition;
    }

    public static class ServingSizeDto {
        public float multiplier;
        public String unit;
        public float value;
    }

    public static class Nutrition {
        public Energy energy;
        public float protein;
        public float carbohydrates;
        public float sugar;
        public float fiber;
        public float fat;
        public float saturatedFat;
        public float monounsaturatedFat;
        public float polyunsaturatedFat;
        public float transFat;
        public float sodium;
        public float potassium;
        public float cholesterol;
        public float vitaminA;
        public float vitaminC;
        public float iron;
        public float calcium;
    }

    public static class Energy {
        public float kcal;
    }
}
