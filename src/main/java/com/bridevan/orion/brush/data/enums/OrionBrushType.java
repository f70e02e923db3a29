/*
 * Names the kinds of Orion brush; the empty constructor parentheses add no data.
 */
package com.bridevan.orion.brush.data.enums;

public enum OrionBrushType {
    GENERIC(), FAWE(), PLUMP(), GEN(), CP(), CRYSTAL(), COPY(), MACRO(), EDITOR(), SMOOTH()
}
