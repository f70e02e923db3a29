/*
 * Adds previous-page and next-page buttons at fixed slots 52 and 53, each one only when the caller
 * reports that the direction exists. The buttons do no bounds checking of their own: any click
 * reports currentPage minus or plus one to the callback. This means hasPrev and hasNext decide
 * whether an out-of-range page can ever be requested.
 */
package com.bridevan.orion.framework.gui.widgets;

import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.common.GuiMenuButton;
import com.bridevan.orion.framework.gui.common.OrionMenuHolder;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Widget nawigacji pomiędzy stronami list (Poprzednia / Następna strona).
 */
public class WidgetPageNavigation {

    @FunctionalInterface
    public interface PageCallback {
        void onPageChange(int newPage);
    }

    private static final Material ICON_MATERIAL = Material.PAPER;
    private static final int SLOT_PREV = 52;
    private static final int SLOT_NEXT = 53;

    public static void draw(OrionMenuHolder holder, CommonGuiConfig config, int currentPage,
                           boolean hasPrev, boolean hasNext, PageCallback callback) {
        // When a flag is false, nothing is placed in that slot, so whatever the holder already had
        // there stays.
        if (hasPrev) {
            drawPrevButton(holder, config, currentPage, callback);
        }
        if (hasNext) {
            drawNextButton(holder, config, currentPage, callback);
        }
    }

    private static void drawPrevButton(OrionMenuHolder holder, CommonGuiConfig config, int currentPage,
                                      PageCallback callback) {
        ItemStack item = new GuiItemService.ItemBuilder(ICON_MATERIAL)
                .name(config.pagination().getPrev(currentPage))
                .lore("  " + config.pagination().getPrevLore())
                .build();
        GuiItemService.hideAttributes(item);

        holder.addButton(SLOT_PREV, new GuiMenuButton(item, e -> callback.onPageChange(currentPage - 1)));
    }

    private static void drawNextButton(OrionMenuHolder holder, CommonGuiConfig config, int currentPage,
                                      PageCallback callback) {
        // The label numbers run one above the page indices: with currentPage 1, the previous
        // button passes 1 to getPrev and the next button passes 3 here, while their callbacks
        // receive 0 and 2.
        ItemStack item = new GuiItemService.ItemBuilder(ICON_MATERIAL)
                .name(config.pagination().getNext(currentPage + 2))
                .lore("  " + config.pagination().getNextLore())
                .build();
        GuiItemService.hideAttributes(item);

        holder.addButton(SLOT_NEXT, new GuiMenuButton(item, e -> callback.onPageChange(currentPage + 1)));
    }
}
