/*
 * Pairs a menu icon with an optional click handler, which the menu calls with the click event.
 */
package com.bridevan.orion.framework.gui.common;

import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A menu slot's icon and what a click on it does.
 */
public class GuiMenuButton {

    private final ItemStack icon;
    private final Consumer<InventoryClickEvent> onClick;

    public GuiMenuButton(ItemStack icon, Consumer<InventoryClickEvent> onClick) {
        this.icon = icon;
        this.onClick = onClick;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public void onClick(InventoryClickEvent event) {
        // A null handler makes a display-only button whose clicks do nothing.
        if (onClick != null) {
            onClick.accept(event);
        }
    }
}
