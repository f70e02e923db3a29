package com.bridevan.orion.framework.gui.session;

import com.bridevan.orion.framework.gui.data.enums.BrowserTab;
import com.bridevan.orion.framework.gui.data.enums.BrushTab;
import com.bridevan.orion.framework.gui.data.enums.MenuType;

import java.io.File;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;

/**
 * Per-player GUI state. Lombok generates a getter and setter for every field, beside the explicit
 * helpers below.
 */
@Getter
@Setter
public class GuiSession {

    // Click detection
    private long lastClickTime = 0L;
    /**
     * Null means no pending click. DoubleClickDetector resets this to null and the time to 0 after
     * a matched pair.
     */
    private String lastClickKey = null;

    // Drag and drop / Swap logic
    private String swapSourceKey = null;

    public void clearSwapSourceKey() {
        this.swapSourceKey = null;
    }

    public boolean isSwapping() {
        // A swap is pending exactly while swapSourceKey is set. GuiSwapService clears it on
        // consume or cancel.
        return swapSourceKey != null;
    }

    // Browser specific metadata
    private BrowserTab activeTab = BrowserTab.FAWE_SCHEMATICS;
    private File currentSchemDir;
    private File currentFavDir;

    // Shared groups
    private String activeSharedGroupId = null;
    private String activeSharedGroupName = null;
    private String activeSharedGroupOwnerUuid = null;

    // Pagination
    private int page = 1;

    // UI Preferences
    private boolean sortFoldersFirst = true;

    // Brush configuration state
    private String viewingBrushId = null;
    /**
     * Brush and macro state here is zero-based, while the browser page above starts at 1.
     */
    private int viewingBrushIndex = 0;
    private Material viewingBrushMaterial = null;
    private BrushTab activeBrushTab = BrushTab.SETTINGS;

    // Last opened menus
    private MenuType lastMenuType = MenuType.CLIPBOARD;
    private MenuType lastToolsMenuType = MenuType.LIST;

    // State toggle for Formula display
    private boolean isFormulaExpanded = false;

    // Timestamp ostatniego błędu
    private long lastErrorTime = 0L;

    // Pagination for Brush Macros
    private int macroPage = 0;

    // Scroll Mode Toggle
    private boolean scrollModeEnabled = true;

    // Paginacja listy grup
    private int groupListPage = 0;

    // Filtr kategorii maker
    private MacroFilter macroFilter = MacroFilter.PERSONAL;

    // Recolor construct filter and selected construct
    private ConstructFilter constructFilter = ConstructFilter.PERSONAL;
    private String selectedConstructForAction = null;

    public enum MacroFilter {
        PRESETS,
        PERSONAL
    }

    public enum ConstructFilter {
        PRESETS,
        PERSONAL
    }

    /**
     * Either directory may be null. GuiStateManager passes null for both.
     */
    public GuiSession(File schemRoot, File favRoot) {
        this.currentSchemDir = schemRoot;
        this.currentFavDir = favRoot;
    }

    public void clearActiveSharedGroupId() {
        this.activeSharedGroupId = null;
    }
}
