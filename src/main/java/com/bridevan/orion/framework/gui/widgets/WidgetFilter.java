/*
 * Draws one list-filter toggle in every given slot, showing whether the personal brushes or the
 * server presets are active. When showOnlyPersonal is set, the item is a black pane with "My"
 * highlighted; otherwise it is a white pane with "Presets" highlighted. A left click on any of the
 * copies runs the same toggle action.
 */
package com.bridevan.orion.framework.gui.widgets;

import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;

import org.bukkit.Material;

/**
 * Widget filtrowania ("Moje Pędzle / Presety") w workspace.
 */
public class WidgetFilter {

    public static void draw(OrionMenuHolder holder, int[] slots, boolean showOnlyPersonal, Runnable toggleAction) {
        Material material = showOnlyPersonal ? Material.BLACK_STAINED_GLASS_PANE : Material.WHITE_STAINED_GLASS_PANE;
        
        // Dynamiczne kolorowanie
        String leftText = showOnlyPersonal ? "§b§lMy" : "§e§lPresets";
        String rightText = showOnlyPersonal ? "§7Presets" : "§7My";
        
        String title = leftText + " §8[ " + rightText + " §8]";
        String lore = "  §7Switch to " + (showOnlyPersonal ? "server presets" : "your brushes");

        GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(material)
                .name(title)
                .lore(lore, "", "  §fLMB §7- Toggle");

        // Every slot gets a button with the same look and action, and build() is called separately
        // for each slot; an empty array adds nothing.
        for (int slot : slots) {
            holder.addButton(slot, new GuiMenuButton(builder.build(),
                    e -> {
                        if (e.isLeftClick())
                            toggleAction.run();
                    }));
        }
    }
}
