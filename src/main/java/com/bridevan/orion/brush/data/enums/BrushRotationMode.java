/*
 * Names the rotation modes a brush can use; the constants hold no data.
 */
package com.bridevan.orion.brush.data.enums;

public enum BrushRotationMode {
    OFF,
    ANGLE,
    RANDOM,
    VIEW,
    SIXTEEN
}
