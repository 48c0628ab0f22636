/*
 * Flat request body for the nutrition API, holding a key and a list of foods. Each food's
 * nutrients sit directly in nutritionalContents, with calories as a plain field rather than nested
 * as in the search response.
 */
package com.solvizo.healthmate.diary.food.model;

import java.util.ArrayList;

/**
 * Request body that FoodUploadTask posts to the nutrition API: the API key and the foods read
 * from a search page.
 */
public class NutriBaseModel {

    public String apiKey;
    public ArrayList<NutriBaseFoodModel> foods;

    public static class NutriBaseFoodModel {
        public String foodId;
        public String foodName;
        public String brandName;
        public boolean verified;
        /**
         * Created with each food, so a caller can set nutrient values without first checking for
         * null.
         */
        public NutritionalContents nutritionalContents = new NutritionalContents();
        /**
         * Not created up front, unlike nutritionalContents: it stays null until the caller assigns
         * a list.
         */
        public ArrayList<ServingSize> servingSizes;
    }

    public static class NutritionalContents {
        public float calories;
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

    public static class ServingSize {
        public float multiplier;
        public String unit;
        public float value;
    }
}
