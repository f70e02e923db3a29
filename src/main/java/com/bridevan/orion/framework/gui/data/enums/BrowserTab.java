/*
 * The three browser menu tabs; a new GuiSession starts on FAWE_SCHEMATICS.
 */
package com.bridevan.orion.framework.gui.data.enums;

public enum BrowserTab {
    FAWE_SCHEMATICS,
    FAVORITES,
    SHARED_GROUPS
}
