package com.bridevan.orion.brush.presentation.gui.settings.widgets.grid;

import com.bridevan.orion.brush.data.capabilities.FloodFillable;
import com.bridevan.orion.brush.data.capabilities.IgnoreListable;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.widgets.WidgetControls;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;

/**
 * Selection and filtering widgets (FloodFill, IgnoreList)
 */
public class WidgetSelection {
    
    /**
     * Draws the FloodFill/Selection mode control (water bucket / bucket)
     *
     * @param holder   menu holder
     * @param slot     slot index
     * @param state    brush state implementing FloodFillable
     * @param config   GUI configuration
     * @param callback toggle callback
     */
    public static void drawFloodFillWidget(OrionMenuHolder holder, int slot, FloodFillable state, CommonGuiConfig config, WidgetControls.ToggleCallback callback) {
        // Two flags give three modes. The exact flag is ignored while flood fill is disabled.
        boolean enabled = state.isFloodFillEnabled();
        boolean exact = state.isExactSelection();
        
        Material icon = Material.WATER_BUCKET;
        String statusText;
        boolean glow = false;
        
        if (!enabled) {
            statusText = "§cDefault (Radius)";
            icon = Material.BUCKET;
        } else if (!exact) {
            statusText = "§eConnected Box";
        } else {
            statusText = "§aConnected Exact";
            glow = true;
        }

        GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(icon)
            .name("§eSelection: " + statusText)
            .lore(
                "  §7Click to cycle selection modes:",
                "  §8- Default: Standard radius-based brush",
                "  §8- Connected Box: Cuboid around connected blocks",
                "  §8- Connected Exact: Pixel-perfect connectivity"
            );
        if (glow) builder.glow();

        // Each click cycles Default, then Connected Box, then Connected Exact, then back to
        // Default. It reads the live state rather than the values captured above.
        holder.addButton(slot, new GuiMenuButton(builder.build(), event -> {
            if (!state.isFloodFillEnabled()) {
                state.setFloodFillEnabled(true);
                // Exact is cleared on entry so the cycle always lands on Connected Box, even if
                // exact was left true while disabled.
                state.setExactSelection(false);
            } else {
                if (!state.isExactSelection()) {
                    state.setExactSelection(true);
                } else {
                    state.setFloodFillEnabled(false);
                    state.setExactSelection(false);
                }
            }
            // Fires once per click, after both flags have been written.
            callback.onToggle();
        }));
    }

    /**
     * Draws the IgnoreList/Filter widget (target / redstone / glowstone dust / sugar)
     *
     * @param holder        menu holder
     * @param slot          slot index
     * @param state         brush state implementing IgnoreListable
     * @param config        GUI configuration
     * @param hasIgnore     whether the ignore list is non-empty
     * @param baseLore      pre-built lore lines
     * @param onAddMaterial callback that adds a material to the list
     * @param onClear       callback that clears the list
     * @param onOpenEditor  callback that opens the full editor
     */
    public static void drawIgnoreListWidget(OrionMenuHolder holder, int slot, IgnoreListable state, CommonGuiConfig config, boolean hasIgnore, List<String> baseLore, Consumer<org.bukkit.Material> onAddMaterial, Runnable onClear, Runnable onOpenEditor) {
        boolean whitelistMode = state.isIgnoreWhitelist();
        boolean useTarget = state.isUseTargetBlock();
        // Target block takes priority over include mode, which takes priority over whether the
        // list is empty. So hasIgnore only picks the icon in exclude mode.
        org.bukkit.Material icon = useTarget ? org.bukkit.Material.TARGET : (whitelistMode ? org.bukkit.Material.REDSTONE : (hasIgnore ? org.bukkit.Material.GLOWSTONE_DUST : org.bukkit.Material.SUGAR));
        
        String name;
        if (useTarget) name = "§eFilter: §bTarget Block";
        else if (whitelistMode) name = "§eFilter: §aInclude List";
        else name = "§eFilter: §cExclude List";
        
        java.util.List<String> finalLore = new java.util.ArrayList<>();
        if (useTarget) {
            finalLore.add("  §7Ignores the list and strictly");
            finalLore.add("  §7flows only through the block");
            finalLore.add("  §7you initially clicked on.");
        } else {
            // The caller's lore lines are shown only outside target mode.
            finalLore.addAll(baseLore);
        }

        finalLore.add(" ");
        finalLore.add("  §fLMB §7- Open Setup Menu");
        if (!useTarget) {
             finalLore.add("  §fClick with Block §7- Quick Add");
             if (hasIgnore) finalLore.add("  §fRMB §7- Quick Clear");
        }
        
        GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(icon).name(name).lore(finalLore);
        if (hasIgnore || whitelistMode || useTarget) builder.glow();
        
        holder.addButton(slot, new GuiMenuButton(builder.build(), event -> {
            org.bukkit.inventory.ItemStack cursor = event.getCursor();
            // A block on the cursor takes priority over the click type. A non-block item counts as
            // an empty hand.
            boolean hasItemInHand = cursor != null && cursor.getType() != org.bukkit.Material.AIR && cursor.getType().isBlock();
            
            if (hasItemInHand) {
                onAddMaterial.accept(cursor.getType());
            } else if (event.isLeftClick()) {
                // The editor callback is optional; when it is null, a left click does nothing.
                if (onOpenEditor != null) onOpenEditor.run();
            } else if (event.isRightClick()) {
                onClear.run();
            }
        }));
    }
}
