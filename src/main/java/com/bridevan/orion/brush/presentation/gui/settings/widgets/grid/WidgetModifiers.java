package com.bridevan.orion.brush.presentation.gui.settings.widgets.grid;

import com.bridevan.orion.brush.data.capabilities.Gravityable;
import com.bridevan.orion.brush.data.capabilities.Hollowable;
import com.bridevan.orion.brush.data.capabilities.Seedable;
import com.bridevan.orion.brush.data.capabilities.Smearable;
import com.bridevan.orion.brush.data.capabilities.Smoothable;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.widgets.WidgetControls;

import org.bukkit.Material;

/**
 * Advanced brush modifiers (Hollow, Gravity, Seed, Smear, Smooth)
 */
public class WidgetModifiers {

    /**
     * Draws the Hollow mode toggle (iron bucket)
     *
     * @param holder   menu holder
     * @param slot     slot index
     * @param state    brush state implementing Hollowable
     * @param config   GUI configuration
     * @param callback toggle callback
     */
    public static void drawHollowWidget(OrionMenuHolder holder, int slot, Hollowable state, CommonGuiConfig config, WidgetControls.ToggleCallback callback) {
        WidgetControls.drawToggle(holder, slot, Material.BUCKET, config, state.isHollow(), st -> config.getName("pro.hollow", st), callback);
    }

    /**
     * Draws the Gravity physics toggle (anvil)
     *
     * @param holder   menu holder
     * @param slot     slot index
     * @param state    brush state implementing Gravityable
     * @param config   GUI configuration
     * @param callback toggle callback
     */
    public static void drawGravityWidget(OrionMenuHolder holder, int slot, Gravityable state, CommonGuiConfig config, WidgetControls.ToggleCallback callback) {
        WidgetControls.drawToggle(holder, slot, Material.ANVIL, config, state.hasGravity(), st -> "§eGravity: " + st, callback);
    }

    /**
     * Draws the random seed toggle (ender eye)
     *
     * @param holder   menu holder
     * @param slot     slot index
     * @param state    brush state implementing Seedable
     * @param config   GUI configuration
     * @param callback toggle callback
     */
    public static void drawSeedWidget(OrionMenuHolder holder, int slot, Seedable state, CommonGuiConfig config, WidgetControls.ToggleCallback callback) {
        WidgetControls.drawToggle(holder, slot, Material.ENDER_EYE, config, state.isRandomSeed(), st -> config.getName("params.seed", st), callback);
    }

    /**
     * Draws the Smear Depth control (feather)<br>
     * Left click +1, Right click -1, Shift+click +/-5
     *
     * @param holder   menu holder
     * @param slot     slot index
     * @param state    brush state implementing Smearable
     * @param config   GUI configuration
     * @param callback int callback receiving new smear depth
     */
    public static void drawSmearWidget(OrionMenuHolder holder, int slot, Smearable state, CommonGuiConfig config, WidgetControls.IntCallback callback) {
        // The click handler computes from this value captured at draw time, not from the live
        // state.
        int depth = state.getSmearDepth();
        // A depth of zero or less shows as off, and below it gets no glow.
        String status = depth > 0 ? "§a" + depth + " down" : "§c" + config.getText("values.off");
        GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(Material.FEATHER)
            .name(config.getName("params.smear", status))
            .lore(
                "  " + config.getText("controls.lkm-pkm", "+1", "-1"),
                "  " + config.getText("controls.shift", "+5", "-5")
            );
            
        if (depth > 0) builder.glow();
        
        holder.addButton(slot, new GuiMenuButton(builder.build(), event -> {
            // Shift+right gives -5 and shift+left +5. Right gives -1, and any other click gives
            // +1.
            int delta = event.isShiftClick() ? (event.isRightClick() ? -5 : 5) : (event.isRightClick() ? -1 : 1);
            // The result is clamped to 0..256. For example, 254 with shift+left gives 259, which
            // is sent as 256. 3 with shift+right gives -2, which is sent as 0.
            callback.onChange(Math.max(0, Math.min(depth + delta, 256)));
        }));
    }

    /**
     * Draws the Smooth mode control (snowball)
     *
     * @param holder   menu holder
     * @param slot     slot index
     * @param state    brush state implementing Smoothable
     * @param config   GUI configuration
     * @param callback int callback receiving new smooth iterations
     */
    public static void drawSmoothWidget(OrionMenuHolder holder, int slot, Smoothable state, CommonGuiConfig config, WidgetControls.IntCallback callback) {
        // As with smear, the click handler uses the value captured here at draw time.
        int smoothVal = state.getSmoothIterations();
        String smoothStatus = smoothVal > 0 ? "§a" + smoothVal + "x" : "§c" + config.getText("values.off");
        GuiItemService.ItemBuilder smoothBuilder = new GuiItemService.ItemBuilder(Material.SNOWBALL)
            .name(config.getName("cp.smooth", smoothStatus))
            .lore(
                "  " + config.getText("controls.lkm-pkm", "+1", "-1"),
                "  " + config.getText("controls.shift", "+5", "-5")
            );
        if (smoothVal > 0) smoothBuilder.glow();
        
        holder.addButton(slot, new GuiMenuButton(smoothBuilder.build(), event -> {
                int delta = event.isShiftClick() ? (event.isRightClick() ? -5 : 5) : (event.isRightClick() ? -1 : 1);
                // Only the lower bound is enforced: 2 with shift+right sends 0, and there is no
                // upper limit.
                int newVal = Math.max(0, smoothVal + delta);
                callback.onChange(newVal);
            }));
    }
}
