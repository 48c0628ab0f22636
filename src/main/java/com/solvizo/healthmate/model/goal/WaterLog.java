/*
 * Holds a water intake amount and an integer unit code, which Gson writes under the keys a and b
 * and also reads from waterIntake and waterIntakeUnit.
 */
package com.solvizo.healthmate.model.goal;

import com.google.gson.annotations.SerializedName;

public class WaterLog {

    @SerializedName(value = "a", alternate = {"waterIntake"})
    float amount;
    @SerializedName(value = "b", alternate = {"waterIntakeUnit"})
    int unit;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getUnit() {
        return unit;
    }
}
