// Stand-in for Bukkit's ItemStack: a material, an amount and a copy-on-read meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public void setType(Material type) { this.type = type; }

    public int getAmount() { return amount; }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    /** A copy of the meta; null for air, which can hold none. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta != null ? meta.clone() : ItemMeta.forMaterial(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (type.isAir()) return false;
        // Any meta is stored for a type that is not air, unlike Bukkit, which returns false when
        // the item factory finds the meta does not fit the material.
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(meta, other.meta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && isSimilar(other) && other.amount == amount;
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, meta); }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
