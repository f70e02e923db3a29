package com.bridevan.orion.brush.services;

import com.google.inject.Singleton;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Owns the "give the player a tool in their hotbar" concern.
 */
@Singleton
public class PlayerHotbarSlotAllocator {

    /**
     * Finds an empty hotbar slot or a slot that already holds the tool and equips it,
     * pushing overflow to the player's feet rather than destroying items.
     */
    public void equip(Player player, Material tool) {
        // Null or AIR means there is nothing to equip, so the inventory is left as it is.
        if (tool == null || tool == Material.AIR) return;
        PlayerInventory inv = player.getInventory();

        // A tool already in the hotbar is only selected, so repeated calls never add a second
        // copy.
        Integer existingSlot = findSlotWithItem(inv, tool);
        if (existingSlot != null) {
            inv.setHeldItemSlot(existingSlot);
            return;
        }

        // The first null or AIR slot from 0 to 8 is used.
        Integer emptySlot = findEmptyHotbarSlot(inv);
        if (emptySlot != null) {
            inv.setItem(emptySlot, new ItemStack(tool, 1));
            inv.setHeldItemSlot(emptySlot);
            return;
        }

        // With a full hotbar, the held slot is overwritten and its previous item goes through
        // overflow handling.
        safeSetSlot(player, inv, inv.getHeldItemSlot(), tool);
    }

    /**
     * Places the tool into a specific slot, pushing any previously held item to overflow.
     */
    public void placeInSlot(Player player, Material tool, int slot) {
        if (tool == null || tool == Material.AIR) return;
        safeSetSlot(player, player.getInventory(), slot, tool);
    }

    private void safeSetSlot(Player player, PlayerInventory inv, int slot, Material tool) {
        ItemStack currentItem = inv.getItem(slot);
        // The old stack is read before it is overwritten. addItem returns whatever did not fit,
        // and that is dropped at the player's feet.
        inv.setItem(slot, new ItemStack(tool, 1));
        if (currentItem != null && currentItem.getType() != Material.AIR) {
            dropOverflowItems(player, inv.addItem(currentItem));
        }
    }

    /**
     * Only hotbar slots 0 to 8 are scanned. Stack size is ignored, and null means no match.
     */
    private Integer findSlotWithItem(PlayerInventory inv, Material tool) {
        for (int i = 0; i <= 8; i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() == tool) return i;
        }
        return null;
    }

    private Integer findEmptyHotbarSlot(PlayerInventory inv) {
        for (int i = 0; i <= 8; i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType() == Material.AIR) return i;
        }
        return null;
    }

    private void dropOverflowItems(Player player, Map<Integer, ItemStack> leftover) {
        if (leftover == null || leftover.isEmpty()) return;
        for (ItemStack drop : leftover.values()) {
            player.getWorld().dropItem(player.getLocation(), drop);
        }
    }
}
