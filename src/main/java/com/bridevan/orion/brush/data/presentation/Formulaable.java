/*
 * Single-method contract for objects that can supply a formula as a string.
 */
package com.bridevan.orion.brush.data.presentation;

public interface Formulaable {
    String getFormula();
}
