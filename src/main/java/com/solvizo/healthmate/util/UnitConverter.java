/*
 * Static conversions between metric and imperial lengths, weights and volumes, plus alias methods
 * that forward to them.
 */
package com.solvizo.healthmate.util;

public class UnitConverter {

    public static float getInchesOverFiveFeet(float cm) {
        // Divides by 2.54 and rounds to whole inches, then keeps only the part above 60. For
        // example, 180 cm is 70.87 inches, rounded to 71, giving 11; anything that rounds to 60 or
        // less gives 0.
        cm = (int) Math.round((double) cm / 2.54d);
        if (cm > 60) {
            cm = cm - 60;
        } else {
            cm = 0;
        }
        return cm;
    }

    public static int cmToInches(float cm) {
        // Multiplies by 2.54 and rounds to an int: 10 gives 25.4, returned as 25.
        return (int) Math.round((double) cm * 2.54d);
    }

    public static float kgToLb(float kg) {
        return kg * 2.20462f;
    }

    public static float litresToFlOz(float litres) {
        return litres * 33.814f;
    }

    public static float flOzToLitres(float flOz) {
        return flOz * 0.0295735f;
    }

    public static float lbToKg(float lb) {
        // Divides by the same factor kgToLb multiplies by, so the two undo each other up to float
        // rounding.
        return lb / 2.20462f;
    }

    /**
     * Names the screens call: multiplying by 2.54 (cmToInches' own sum) turns inches into
     * centimetres.
     */
    public static int toCentimeters(float inches) {
        return cmToInches(inches);
    }

    public static float kgToLbs(float kg) {
        return kgToLb(kg);
    }

    public static float toPounds(float kg) {
        return kgToLb(kg);
    }

    public static float toKilograms(float lb) {
        return lbToKg(lb);
    }

    public static float toImperialVolume(float litres) {
        return litresToFlOz(litres);
    }

    public static float toMetricVolume(float flOz) {
        return flOzToLitres(flOz);
    }
}
