package com.bridevan.orion.framework.gui.widgets;

import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Widget nawigacji (przycisk "Wróć").
 */
public class WidgetNavigation {

    /**
     * Rysuje przycisk "Wróć".
     * 
     * @param holder        Holder menu
     * @param slot          Slot dla przycisku powrotu
     * @param config        Konfiguracja GUI
     * @param customLore    Opcjonalny lore dla przycisku (może być null)
     * @param onBackAction  Akcja wykonywana po kliknięciu
     */
    public static void drawBackButton(OrionMenuHolder holder, int slot, CommonGuiConfig config,
            List<String> customLore, Consumer<InventoryClickEvent> onBackAction) {
        // The icon is always a barrier, with its name taken from the configured back label.
        GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(Material.BARRIER).name(config.actions().getBack());
        // A null or empty customLore leaves the item without lore.
        if (customLore != null && !customLore.isEmpty()) {
            builder.lore(customLore);
        }
        // Every click type reaches onBackAction unfiltered, so the caller must check the click
        // kind if it matters.
        holder.addButton(slot, new GuiMenuButton(builder.build(), onBackAction));
    }
}
