/*
 * Single-method contract for objects that supply a display header string.
 */
package com.bridevan.orion.brush.data.presentation;

public interface Headerable {
    String getDisplayHeader();
}
