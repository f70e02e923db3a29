package com.bridevan.orion.framework.gui.common;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.Nullable;

/**
 * Владелец инвентаря меню: хранит привязки слотов к кнопкам и сам инвентарь.
 */
public class OrionMenuHolder implements InventoryHolder {

    // Кнопки меню по номеру слота
    private final Map<Integer, GuiMenuButton> buttons = new HashMap<>();

    /**
     * Stays null until setInventory is called. Until then addButton and removeButton change only
     * the slot map and touch no items.
     */
    private Inventory inventory;

    /**
     * Привязывает кнопку к слоту и, если инвентарь уже задан, ставит её иконку в этот слот.
     *
     * @param slot номер слота
     * @param button кнопка
     */
    public void addButton(int slot, GuiMenuButton button) {
        // A slot holds at most one button, so adding to an occupied slot replaces the previous
        // button.
        buttons.put(slot, button);
        if (inventory != null) {
            inventory.setItem(slot, button.getIcon());
        }
    }

    /**
     * Убирает кнопку из слота и очищает слот инвентаря, если он задан.
     *
     * @param slot номер слота
     */
    public void removeButton(int slot) {
        buttons.remove(slot);
        if(inventory != null) {
            inventory.setItem(slot, null);
        }
    }

    /**
     * @param slot номер слота
     * @return кнопка в слоте или {@code null}, если её нет
     */
    @Nullable
    public GuiMenuButton getButton(int slot) {
        return buttons.get(slot);
    }

    /**
     * Buttons added before this call are not copied into the new inventory, so their icons do not
     * appear in it.
     */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() { return inventory; }
}
