/*
 * Draws the brush editor's tab bar, which here is a single settings tab in slot 17 labelled with
 * the brush name. The public draw method always goes through drawInternal with isPro set to true,
 * and drawInternal draws the settings tab.
 */
package com.bridevan.orion.framework.gui.widgets;

import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.data.enums.BrushTab;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Widget paska zakładek dla edytora pędzli.
 */
public class WidgetTabPanel {

    @FunctionalInterface
    public interface TabSwitcher {
        void switchTab(BrushTab targetTab);
    }

    public static void draw(OrionMenuHolder holder, CommonGuiConfig config, 
                        BrushTab activeTab, String brushName, Player player, TabSwitcher switcher) {
        drawInternal(holder, config, activeTab, brushName, player, true, switcher);
    }

    private static void drawInternal(OrionMenuHolder holder, CommonGuiConfig config, 
                        BrushTab activeTab, String brushName, Player player, boolean isPro, TabSwitcher switcher) {
        drawSettingsTab(holder, config, activeTab, brushName, switcher);
    }


    private static void drawSettingsTab(OrionMenuHolder holder, CommonGuiConfig config, 
                                       BrushTab activeTab, String brushName, TabSwitcher switcher) {
        boolean active = (activeTab == BrushTab.SETTINGS);
        // When the tab is active, the name is red and bold on a beetroot soup icon that glows;
        // when inactive, it uses "§9" on mushroom stew. Lore comes from the "tabs.settings" list
        // either way.
        String color = active ? ChatColor.RED.toString() + ChatColor.BOLD : "§9";
        GuiItemService.ItemBuilder item = new GuiItemService.ItemBuilder(active ? Material.BEETROOT_SOUP : Material.MUSHROOM_STEW)
                .name(color + brushName)
                .lore(config.getTextList("tabs.settings"));
        if (active)
            item.glow();
        // Any click asks the switcher for SETTINGS, even when that tab is already the active one.
        holder.addButton(17, new GuiMenuButton(item.build(), e -> switcher.switchTab(BrushTab.SETTINGS)));
    }
}
