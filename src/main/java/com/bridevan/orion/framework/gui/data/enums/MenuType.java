package com.bridevan.orion.framework.gui.data.enums;

/**
 * GuiSession defaults lastMenuType to CLIPBOARD and lastToolsMenuType to LIST.
 */
public enum MenuType {
    CLIPBOARD,
    LIST,
    SETTINGS,
    COMMANDS,
    BRUSH_MACRO_SELECTOR,
    BRUSH,
    RECOLOR // Menu do zarządzania recolorami
}
