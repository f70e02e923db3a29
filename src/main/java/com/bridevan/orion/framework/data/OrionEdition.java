/*
 * Names the two editions, FULL and LITE; no behaviour is attached here.
 */
package com.bridevan.orion.framework.data;

public enum OrionEdition {
    FULL,
    LITE
}
