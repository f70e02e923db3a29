// Stand-in for Bukkit's InventoryClickEvent: raw slots 0..top size-1 are the menu, the rest the
// player's inventory; -999 is outside the window.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    private final int rawSlot;
    private final ClickType click;

    /**
     * Takes only the view, raw slot and click; Bukkit's constructor also takes the slot type and
     * an InventoryAction, and getAction and getSlotType are absent here.
     */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public ClickType getClick() { return click; }

    public boolean isLeftClick() { return click.isLeftClick(); }

    public boolean isRightClick() { return click.isRightClick(); }

    public boolean isShiftClick() { return click.isShiftClick(); }

    public int getRawSlot() { return rawSlot; }

    public int getSlot() { return view.convertSlot(rawSlot); }

    public Inventory getClickedInventory() { return view.getInventory(rawSlot); }

    public ItemStack getCursor() { return view.getCursor(); }

    public ItemStack getCurrentItem() {
        Inventory inv = getClickedInventory();
        return inv == null ? null : inv.getItem(getSlot());
    }

}
