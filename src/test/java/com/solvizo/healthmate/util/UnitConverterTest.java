/*
 * Checks UnitConverter's weight, volume and height conversions, including the whole-inch rounding
 * above five feet.
 */
package com.solvizo.healthmate.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {

    @Test
    public void weightAndVolumeConvertBothWays() {
        // 70 kg is 154.3234 lb, about 2.2046 lb per kg, and the reverse conversion returns 70
        // within 0.001.
        assertEquals(154.3234f, UnitConverter.kgToLb(70f), 0.001f);
        assertEquals(70f, UnitConverter.lbToKg(154.3234f), 0.001f);
        // 2 litres is 67.628 fl oz, about 33.814 per litre.
        assertEquals(67.628f, UnitConverter.litresToFlOz(2f), 0.001f);
        assertEquals(2f, UnitConverter.flOzToLitres(67.628f), 0.001f);
    }

    @Test
    public void inchesOverFiveFeetRoundToWholeInches() {
        // 175 cm is about 68.9 inches, 8.9 over 60, which rounds to 9; 150 cm is about 59.1
        // inches, below five feet, which gives 0.
        assertEquals(9f, UnitConverter.getInchesOverFiveFeet(175f), 0f);
        assertEquals(0f, UnitConverter.getInchesOverFiveFeet(150f), 0f);
        assertEquals(178, UnitConverter.cmToInches(70f));
    }
}
