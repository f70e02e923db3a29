// Stand-in for Bukkit's dropped Item entity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * A class built from a location and a stack; in Bukkit, Item is an interface that the server
 * implements.
 */
public class Item {
    private final Location location;
    private final ItemStack stack;

    public Item(Location location, ItemStack stack) {
        this.location = location;
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }

    public Location getLocation() { return location.clone(); }
}
