/*
 * Names the two standard grid neighbourhoods, Von Neumann and Moore, as plain constants.
 */
package com.bridevan.orion.brush.data.enums;

public enum ConnectivityMode {
    VON_NEUMANN,
    MOORE
}
