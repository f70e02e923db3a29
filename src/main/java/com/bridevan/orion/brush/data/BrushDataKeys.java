/*
 * Holds shared string key constants; the class cannot be instantiated.
 */
package com.bridevan.orion.brush.data;

/**
 * Static data key constants.
 */
public final class BrushDataKeys {

    public static final String KEY_GLOBAL_CONSTRUCTS = "global_constructs";

    private BrushDataKeys() {
    }
}
