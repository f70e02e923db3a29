// Stand-in for Bukkit's InventoryView: the open top inventory over the player's own, and the cursor.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;

    public InventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }

    public PlayerInventory getBottomInventory() { return player.getInventory(); }

    public HumanEntity getPlayer() { return player; }

    public String getTitle() { return top.getTitle(); }

    public ItemStack getCursor() { return player.getItemOnCursor(); }

    public void setCursor(ItemStack item) { player.setItemOnCursor(item); }

    /** The inventory a raw slot falls in; null outside the window. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /** A raw slot as an index of its own inventory (the player's: the 27 storage rows, then the hotbar). */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        return slot >= 27 ? slot - 27 : slot + 9;
    }
}
