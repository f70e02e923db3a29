/*
 * Adds up to two glowing buttons to a menu holder: an export button at slot 38 and a publish or
 * fork button at slot 40. The export button is added only when an export action is given. The
 * second button is added only when the template is global or the viewer is an admin, and its icon
 * and text come from those two flags. Both buttons react only to left clicks, and each one runs
 * its supplied Runnable.
 */
package com.bridevan.orion.framework.gui.widgets;

import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;

import org.bukkit.Material;

public class WidgetContextMenu {

    public static void draw(OrionMenuHolder holder, boolean isGlobal, boolean isAdmin, Runnable onPublishFork,
            Runnable onExport) {
        int slotExport = 38;
        int slotPublish = 40;

        if (onExport != null) {
            holder.addButton(slotExport, new GuiMenuButton(
                    new GuiItemService.ItemBuilder(Material.WRITTEN_BOOK)
                            .name("§bExport")
                            .lore("  §7Get JSON code", "", "  §fLMB §7- Copy to chat")
                            .glow()
                            .build(),
                    e -> {
                        if (e.isLeftClick())
                            onExport.run();
                    }));
        }

        if (isGlobal || isAdmin) {
            // The three cases that reach here: global and admin gives PAPER with "Create local
            // draft"; global and not admin gives DISPENSER with "Copy to self [Fork]"; admin but
            // not global gives HOPPER with "Publish to server". The description depends only on
            // isGlobal.
            Material pIcon = isGlobal ? (isAdmin ? Material.PAPER : Material.DISPENSER) : Material.HOPPER;
            String pTitle = isGlobal ? (isAdmin ? "§eCreate local draft" : "§aCopy to self [Fork]") : "§aPublish to server";
            String pDesc = isGlobal ? "§7Creates a local copy for editing" : "§7Template will be available to all players";

            holder.addButton(slotPublish, new GuiMenuButton(
                    new GuiItemService.ItemBuilder(pIcon)
                            .name(pTitle)
                            .lore("  " + pDesc, "", "  §fLMB §7- Confirm")
                            .glow()
                            .build(),
                    e -> {
                        // The button is drawn even when onPublishFork is null, and in that case a
                        // left click does nothing.
                        if (e.isLeftClick() && onPublishFork != null)
                            onPublishFork.run();
                    }));
        }
    }
}
