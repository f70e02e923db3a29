/*
 * Fixed slot indices for a six-row, nine-column chest menu, where slot n sits in zero-based row n
 * / 9 and column n % 9.
 */
package com.bridevan.orion.framework.gui.data;

public final class GuiLayout {

    private GuiLayout() {}

    public static final int ROW_SIZE = 9;


    public static final int ROWS_6 = 54;


    /**
     * Evaluates to 45, so with NAV_BAR_END this bounds the bottom row, slots 45 to 53, which holds
     * the navigation and macro slots below.
     */
    public static final int NAV_BAR_START = ROWS_6 - ROW_SIZE;

    public static final int NAV_BAR_END = ROWS_6 - 1;

    public static final int SLOT_NAV_PREV = 48;

    public static final int SLOT_NAV_CENTER = 49;

    public static final int SLOT_NAV_NEXT = 50;

    public static final int SLOT_MACROS = 52;

    // 3-Tab structure (Browser Menu), right column
    public static final int SLOT_TAB_SETTINGS = 17;
    public static final int SLOT_TAB_POINT = 26;
    public static final int SLOT_TAB_GROUPS = 35;

    public static final int SLOT_INFO_MAIN = 20;
}
