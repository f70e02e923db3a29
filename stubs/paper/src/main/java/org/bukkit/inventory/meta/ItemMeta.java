// Stand-in for Bukkit's ItemMeta: display name, lore, glint, flags, attribute modifiers and
// persistent data, all as plain values.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Boolean glint;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();
    private PersistentDataContainer pdc = new PersistentDataContainer();

    public static ItemMeta forMaterial(Material type) {
        // Only materials named LEATHER_ get a subclass here, unlike Bukkit, whose item factory
        // also gives other meta types such as skull, potion or book meta.
        return type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
    }

    public boolean hasDisplayName() { return displayName != null; }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public void setEnchantmentGlintOverride(Boolean override) { glint = override; }

    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        // The same modifier can be added twice here, unlike Bukkit, which throws
        // IllegalArgumentException when that modifier is already applied.
        return modifiers.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
    }

    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    public boolean isEmpty() {
        return displayName == null && lore == null && glint == null && flags.isEmpty() && modifiers.isEmpty() && pdc.isEmpty();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags);
            copy.modifiers = new LinkedHashMap<>(modifiers);
            copy.pdc = pdc.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(glint, m.glint) && flags.equals(m.flags)
                && pdc.equals(m.pdc);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, glint, flags); }

    @Override
    public String toString() { return "name=" + displayName + ", lore=" + lore + (Boolean.TRUE.equals(glint) ? ", glow" : ""); }
}
