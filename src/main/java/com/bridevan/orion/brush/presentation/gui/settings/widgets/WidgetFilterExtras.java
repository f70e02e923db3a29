/*
 * Builds two toggle buttons for an IgnoreListable filter: one turns target-block matching on or
 * off, and the other switches the block list between include and exclude mode. Each button
 * captures the state when it is built and writes the flipped value back on any click. It then runs
 * reOpenEditor so the editor rebuilds and shows the new state.
 */
package com.bridevan.orion.brush.presentation.gui.settings.widgets;

import com.bridevan.orion.brush.data.capabilities.IgnoreListable;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;

import org.bukkit.Material;

public class WidgetFilterExtras {

    /**
     * Создает кнопку toggle для маски оригинального блока (Target Block Mask).
     */
    public static GuiMenuButton createTargetBlockMaskButton(IgnoreListable state, Runnable reOpenEditor) {
        // Captured once. The click handler flips this snapshot, which stays correct only because
        // the editor is reopened and a fresh button is built after every click.
        boolean active = state.isUseTargetBlock();
        var builder = new GuiItemService.ItemBuilder(Material.TARGET)
                .name("§eTarget Block Mask: " + (active ? "§aON" : "§cOFF"))
                .lore(
                        " ",
                        "  §7If enabled, the brush will ignore",
                        "  §7the list and strictly replace",
                        "  §7ONLY the type of block you",
                        "  §7initially clicked on.",
                        " ",
                        "  §fClick §7to toggle"
                );

        if (active) builder.glow();

        return new GuiMenuButton(builder.build(), event -> {
            boolean nextState = !active;
            // Turning the mask off does not restore the earlier list mode. A Whitelist set when
            // the mask was enabled stays until it is changed with the other button.
            state.setUseTargetBlock(nextState);

            // При включении TargetBlock режим списка переключается на Whitelist
            if (nextState) {
                state.setIgnoreWhitelist(true);
            }

            reOpenEditor.run();
        });
    }

    /**
     * Создает кнопку toggle для режима списка (Whitelist / Blacklist).
     */
    public static GuiMenuButton createWhitelistToggleButton(IgnoreListable state, Runnable reOpenEditor) {
        // Whitelist mode shows a glowing lime dye, and Blacklist a plain gray dye.
        boolean isWhitelist = state.isIgnoreWhitelist();
        Material icon = isWhitelist ? Material.LIME_DYE : Material.GRAY_DYE;
        String modeName = isWhitelist ? "§aInclude List (Whitelist)" : "§cExclude List (Blacklist)";

        var builder = new GuiItemService.ItemBuilder(icon)
                .name("§eMode: " + modeName)
                .lore(
                        " ",
                        "  §7Current behavior:",
                        isWhitelist ? "  §aMatches ONLY blocks" : "  §cIgnores ALL blocks",
                        isWhitelist ? "  §athat are in this list." : "  §cthat are in this list.",
                        " ",
                        "  §fClick §7to toggle mode"
                );

        if (isWhitelist) builder.glow();

        return new GuiMenuButton(builder.build(), event -> {
            state.setIgnoreWhitelist(!isWhitelist);
            reOpenEditor.run();
        });
    }
}
