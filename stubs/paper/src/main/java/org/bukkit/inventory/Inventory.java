// Stand-in for Bukkit's Inventory: a fixed number of item slots with a holder and a title.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    protected final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }

    public String getTitle() { return title; }

    public int getSize() { return items.length; }

    public ItemStack getItem(int index) { return items[index]; }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item;
    }

    public void clear() { Arrays.fill(items, null); }

    public void clear(int index) { items[index] = null; }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (items[i] == null) return i;
        return -1;
    }

    protected int storageSize() { return items.length; }

    /** Puts each item into the first empty slot; what does not fit comes back, keyed by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int slot = firstEmpty();
            if (slot < 0) left.put(i, add[i]);
            else items[slot] = add[i];
        }
        return left;
    }

    public Map<Integer, ItemStack> all() {
        Map<Integer, ItemStack> out = new HashMap<>();
        for (int i = 0; i < items.length; i++) if (items[i] != null) out.put(i, items[i]);
        return out;
    }
}
