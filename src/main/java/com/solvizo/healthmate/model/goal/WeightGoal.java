/*
 * Holds a weight goal (starting weight and height, target weight, unit code and target date) for
 * Gson, written under one-letter keys and also read from the full field names. Several accessors
 * are aliases: getTargetWeight and setTargetWeight use goalWeight, getTargetDate and getEndDate
 * return goalDate, and getUnit returns weightUnit.
 */
package com.solvizo.healthmate.model.goal;

import com.google.gson.annotations.SerializedName;

public class WeightGoal {


    @SerializedName(value = "a", alternate = {"startingWeight"})
    float startingWeight;
    @SerializedName(value = "b", alternate = {"startingHeight"})
    float startingHeight;

    @SerializedName(value = "c", alternate = {"goalWeight"})
    float goalWeight;
    @SerializedName(value = "d", alternate = {"weightUnit"})
    int weightUnit;

    /**
     * The keys skip from "d" to "f"; renaming this one would leave JSON written with "f" unread
     * unless "f" stays as an alternate.
     */
    @SerializedName(value = "f", alternate = {"goalDate"})
    long goalDate;

    public WeightGoal() {

    }

    public long getGoalDate() {
        return goalDate;
    }

    public void setGoalWeight(float goalWeight) {
        this.goalWeight = goalWeight;
    }

    public void setReserved(int reserved) {
        // the value is not stored
    }

    public void setGoalDate(long goalDate) {
        this.goalDate = goalDate;
    }

    public float getGoalWeight() {
        return goalWeight;
    }

    public void setStartingHeight(float startingHeight) {
        this.startingHeight = startingHeight;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public float getStartingHeight() {
        return startingHeight;
    }

    public void setStartingWeight(float startingWeight) {
        this.startingWeight = startingWeight;
    }

    public float getStartingWeight() {
        return startingWeight;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public float getTargetWeight() {
        return goalWeight;
    }

    /**
     * Writes the same field as setGoalWeight, so whichever of the two is called last wins.
     */
    public void setTargetWeight(float goalWeight) {
        this.goalWeight = goalWeight;
    }

    public long getTargetDate() {
        return goalDate;
    }

    public long getEndDate() {
        return goalDate;
    }

    public int getUnit() {
        return weightUnit;
    }
}
