/*
 * Names the brush settings menu's tabs; SETTINGS is the only one.
 */
package com.bridevan.orion.framework.gui.data.enums;

/**
 * Tabs of the brush settings menu; GuiSession starts every player on SETTINGS.
 */
public enum BrushTab {
    SETTINGS
}
