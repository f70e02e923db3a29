/*
 * Checks that HueShiftCalculator keeps hues in [0, 360): for the inputs 150.00000000000003 and
 * -150.00000000000006 resolveAbsoluteHue must land in that range, and -30 must normalise to 330.
 */
package com.bridevan.orion.recolor.palette;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridevan.orion.mapping.visual.HslColor;

import org.junit.jupiter.api.Test;

class HueShiftCalculatorTest {
    private final HueShiftCalculator calc = new HueShiftCalculator();

    @Test
    void hueJustBelowZeroWrapsIntoTheValidRange() {
        double hue = calc.resolveAbsoluteHue(150.00000000000003, -150.00000000000006);
        assertTrue(hue >= 0 && hue < 360, String.valueOf(hue));
        // This line has no assertion; the test passes only if the HslColor constructor accepts the
        // normalised hue of -1e-14.
        new HslColor(calc.normalizeHueDegrees(-1e-14), 0.5, 0.5);
        assertEquals(330.0, calc.normalizeHueDegrees(-30.0));
    }
}
