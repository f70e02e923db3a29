package com.bridevan.orion.brush.presentation.gui.settings.widgets.grid;

import com.bridevan.orion.brush.data.capabilities.AngleModeable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.data.capabilities.RotationModeable;
import com.bridevan.orion.brush.data.capabilities.Scalable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.widgets.WidgetControls;

/**
 * Transform and range widgets (Scale, Size, Range, Angle, Rotation)
 */
public class WidgetTransform {
    
    /** Delegates to the implementation in WidgetControls */
    public static void drawGlobalScaleWidget(OrionMenuHolder holder, int slot, Scalable state, CommonGuiConfig config, WidgetControls.DoubleCallback onChange) {
        // Scale uses the longer drawDoubleControl argument list. The size widget below passes
        // fewer numbers, so it reaches a different overload.
        WidgetControls.drawDoubleControl(holder, slot, org.bukkit.Material.SLIME_BALL, state.getScale(), 0.1, 10.0, 1.0, 0.1, 0.5, config, 
            valStr -> config.getName("params.scale", valStr), onChange);
    }

    /** Delegates to the implementation in WidgetControls */
    public static void drawSizeWidget(OrionMenuHolder holder, int slot, Sizeable state, double maxSize, CommonGuiConfig config, WidgetControls.DoubleCallback onChange) {
        // maxSize comes from the caller, so the upper limit can differ per brush.
        WidgetControls.drawDoubleControl(holder, slot, org.bukkit.Material.MAGMA_CREAM, state.getSize(), 1.0, maxSize, 5.0, 
            config, valStr -> config.getName("params.size", valStr), onChange);
    }
    
    /** Delegates to the implementation in WidgetControls */
    public static void drawRangeWidget(OrionMenuHolder holder, int slot, Rangeable state, CommonGuiConfig config, WidgetControls.IntCallback onChange) {
        // Any value text containing "-1" is labelled MAX, matching the -1 passed as the first
        // numeric bound.
        WidgetControls.drawIntControl(holder, slot, org.bukkit.Material.BOW, state.getRange(), -1, 10000, -1, 5, 15, 
            config, valStr -> config.getName("params.range", valStr.contains("-1") ? "MAX" : valStr), onChange);
    }

    /**
     * Draws the Angled Brush toggle (Mojang Banner Pattern)
     *
     * @param holder   menu holder
     * @param slot     slot index
     * @param state    brush state implementing AngleModeable
     * @param config   GUI configuration
     * @param callback toggle callback
     */
    public static void drawAngleToggleWidget(OrionMenuHolder holder, int slot, AngleModeable state, CommonGuiConfig config, WidgetControls.ToggleCallback callback) {
        // This toggle uses the same banner pattern icon as the rotation widget.
        WidgetControls.drawToggle(holder, slot, org.bukkit.Material.MOJANG_BANNER_PATTERN, config, state.isAngleMode(), st -> config.getName("pro.angle", st), callback);
    }

    /**
     * Draws the Rotation Mode control (banner pattern)
     *
     * @param holder   menu holder
     * @param slot     slot index
     * @param state    brush state implementing RotationModeable
     * @param config   GUI configuration
     * @param callback action callback
     */
    public static void drawRotationModeWidget(OrionMenuHolder holder, int slot, RotationModeable state, CommonGuiConfig config, WidgetControls.ActionCallback callback) {
        com.bridevan.orion.brush.data.enums.BrushRotationMode currentMode = state.getRotationMode();
        // A null mode counts the same as OFF: no glow and the off text.
        boolean isActive = currentMode != null && currentMode != com.bridevan.orion.brush.data.enums.BrushRotationMode.OFF;

        // Null falls back to "OFF", but modeStatus only uses modeName when the mode is active.
        String modeName = currentMode != null ? currentMode.name() : "OFF";
        String modeStatus = isActive ? "§a" + modeName : "§c" + config.getText("values.off");
        String title = config.getName("params.rotation", modeStatus);

        GuiItemService.ItemBuilder rotBuilder = new GuiItemService.ItemBuilder(org.bukkit.Material.MOJANG_BANNER_PATTERN)
            .name(title)
            .lore("  " + config.getText("controls.lkm-pkm", config.getText("actions.next-mode"), config.getText("actions.prev-mode")));
            
        if (isActive) rotBuilder.glow();
        
        // Nothing changes state here; the callback decides which mode comes next.
        holder.addButton(slot, new GuiMenuButton(rotBuilder.build(), callback::onAction));
    }
}
