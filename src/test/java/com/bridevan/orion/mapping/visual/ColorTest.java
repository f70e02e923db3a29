/*
 * Checks that RgbColor rejects channels outside 0 to 255, that white converted to Lab has a
 * lightness of 100 within 0.001, and that deltaE76 is the symmetric Euclidean distance.
 */
package com.bridevan.orion.mapping.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ColorTest {

    @Test
    void rgbChannelsOutsideEightBitsAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new RgbColor(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new RgbColor(0, -1, 0));
        assertEquals(255, new RgbColor(255, 0, 0).r());
    }

    @Test
    void whiteConvertsAndDeltaE76IsTheEuclideanDistance() {
        LabColor white = ColorSpaceConverter.rgbToLab(new RgbColor(255, 255, 255));
        assertTrue(white.l() >= 100.0 && white.l() < 100.001, String.valueOf(white.l()));
        LabColor a = new LabColor(50, 10, -20);
        LabColor b = new LabColor(53, 14, -20);
        // The two colours differ by (3, 4, 0), so the distance is sqrt(9 + 16 + 0) = 5.
        assertEquals(5.0, a.deltaE76(b), 1e-9);
        assertEquals(a.deltaE76(b), b.deltaE76(a));
    }
}
