// Stand-in for Bukkit's PlayerInventory: 36 storage slots (0-8 the hotbar), then boots, leggings,
// chestplate, helmet and the off hand (36-40), and the held hotbar slot.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    private static final int OFF_HAND = 40;
    private int heldSlot;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory");
    }

    @Override
    protected int storageSize() { return 36; }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

    public int getHeldItemSlot() { return heldSlot; }

    /**
     * Any number is stored, unlike Bukkit, which throws IllegalArgumentException for a slot
     * outside 0-8.
     */
    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }

    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
    }

    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    public ItemStack getItem(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> getItemInMainHand();
            case OFF_HAND -> getItemInOffHand();
            default -> getItem(36 + slot.ordinal() - 2);
        };
    }
}
