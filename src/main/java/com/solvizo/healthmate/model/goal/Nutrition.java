/*
 * Holds calorie totals and macronutrient amounts for Gson. Each field is written under a
 * one-letter key and can also be read from its full name.
 */
package com.solvizo.healthmate.model.goal;

import com.google.gson.annotations.SerializedName;

public class Nutrition {

    /**
     * Gson writes the value key, for example "a", and on reading accepts either "a" or "calories";
     * if both appear in one object, the one read last wins.
     */
    @SerializedName(value ="a", alternate = {"calories"})
    int calories;
    /**
     * fat, carb and protein are whole numbers while the Gm fields are floats; this class keeps the
     * two sets apart and derives neither from the other.
     */
    @SerializedName(value ="b", alternate = {"fat"})
    int fat;
    @SerializedName(value ="c", alternate = {"carb"})
    int carb;
    @SerializedName(value ="d", alternate = {"protein"})
    int protein;
    @SerializedName(value ="e", alternate = {"fatGm"})
    float fatGm;
    @SerializedName(value ="f", alternate = {"carbGm"})
    float carbGm;
    @SerializedName(value ="g", alternate = {"proteinGm"})
    float proteinGm;

    public int getCalories() {
        return calories;
    }

    public void setCarbGm(float carbGm) {
        this.carbGm = carbGm;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getCarb() {
        return carb;
    }

    public void setFatGm(float fatGm) {
        this.fatGm = fatGm;
    }

    public void setCarb(int carb) {
        this.carb = carb;
    }

    public float getCarbGm() {
        return carbGm;
    }

    public void setProteinGm(float proteinGm) {
        this.proteinGm = proteinGm;
    }

    public void setFat(int fat) {
        this.fat = fat;
    }

    public int getFat() {
        return fat;
    }

    public void setProtein(int protein) {
        this.protein = protein;
    }

    public float getFatGm() {
        return fatGm;
    }

    public int getProtein() {
        return protein;
    }

    public float getProteinGm() {
        return proteinGm;
    }
}
