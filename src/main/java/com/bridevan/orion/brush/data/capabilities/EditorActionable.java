package com.bridevan.orion.brush.data.capabilities;

/**
 * Marker interface for editor action tools.
 */
public interface EditorActionable {
}
