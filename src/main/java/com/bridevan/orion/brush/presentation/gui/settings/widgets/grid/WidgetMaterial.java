/*
 * Static helpers that draw the pattern, mask and source-mask buttons by handing
 * WidgetControls.drawTextControl an icon, the current value from the brush state and a formatter
 * that turns that value into the item's label through config keys. Clicks go to the caller's
 * ActionCallback.
 */
package com.bridevan.orion.brush.presentation.gui.settings.widgets.grid;

import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.SourceMaskable;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.widgets.WidgetControls;

import org.bukkit.Material;

/**
 * Material widgets orchestrator
 */
public class WidgetMaterial {
    
    /** Delegates to the implementation in WidgetControls */
    public static void drawPatternWidget(OrionMenuHolder holder, int slot, Patternable state, CommonGuiConfig config, WidgetControls.ActionCallback callback) {
        // Unlike the two mask widgets, which pass null in this argument position, the pattern
        // widget passes "stone", and its formatter inserts the value into "params.pattern"
        // unchanged.
        WidgetControls.drawTextControl(holder, slot, Material.GRASS_BLOCK, state.getPattern(), "stone", config, patternVal -> config.getName("params.pattern", patternVal), callback);
    }

    /** Delegates to the implementation in WidgetControls */
    public static void drawMaskWidget(OrionMenuHolder holder, int slot, Maskable state, CommonGuiConfig config, WidgetControls.ActionCallback callback) {
        // A null or empty mask is replaced by the configured "values.none" text before formatting,
        // so an unset mask shows that text rather than a blank label.
        WidgetControls.drawTextControl(holder, slot, Material.PAPER, state.getMask(), null, config, maskVal -> 
            config.getName("params.mask", maskVal != null && !maskVal.isEmpty() ? maskVal : config.getText("values.none")), callback);
    }

    /** Delegates to the implementation in WidgetControls */
    public static void drawSourceMaskWidget(OrionMenuHolder holder, int slot, SourceMaskable state, CommonGuiConfig config, WidgetControls.ActionCallback callback) {
        // Same null-or-empty fallback as the mask widget, applied under the "params.source-mask"
        // key.
        WidgetControls.drawTextControl(holder, slot, Material.MAP, state.getSourceMask(), null, config, maskVal -> 
            config.getName("params.source-mask", maskVal != null && !maskVal.isEmpty() ? maskVal : config.getText("values.none")), callback);
    }
}
