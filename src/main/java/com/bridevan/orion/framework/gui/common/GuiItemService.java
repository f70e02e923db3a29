/*
 * Makes ItemStacks for menus. hideAttributes edits an existing item in place, while ItemBuilder
 * works on a copy and collects name, lore, glint and dye on its meta until build writes them back.
 */
package com.bridevan.orion.framework.gui.common;

import com.bridevan.orion.framework.compat.AttributeCompatSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/**
 * Builds menu icons.
 */
public final class GuiItemService {

    private GuiItemService() {
    }

    /** Hides the item's attribute tooltip. Items without meta (air) are left as they are. */
    public static void hideAttributes(ItemStack item) {
        // getItemMeta hands out a copy, so the change only lands through setItemMeta below.
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        AttributeCompatSupport.attachHideAttributesHack(meta);
        item.setItemMeta(meta);
    }

    /**
     * Fluent icon builder. Lore calls add lines after the ones already there. Air has no meta, so
     * every setting is skipped for it.
     */
    public static class ItemBuilder {
        private final ItemStack item;
        private final ItemMeta meta;

        public ItemBuilder(Material material) {
            this(new ItemStack(material));
        }

        public ItemBuilder(ItemStack item) {
            // Cloned so the caller's stack is never changed by the builder.
            this.item = item.clone();
            // Null for air, which is what every meta != null check below guards.
            this.meta = this.item.getItemMeta();
        }

        public ItemBuilder name(String name) {
            if (meta != null) meta.setDisplayName(name);
            return this;
        }

        public ItemBuilder lore(String... lines) {
            return lore(Arrays.asList(lines));
        }

        public ItemBuilder lore(List<String> lines) {
            if (meta != null && lines != null) {
                // Appends to the existing lore: with lore ["a"], lore("b", "c") gives ["a", "b",
                // "c"]. A null list is ignored.
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.addAll(lines);
                meta.setLore(lore);
            }
            return this;
        }

        public ItemBuilder addLore(String line) {
            return lore(line);
        }

        public ItemBuilder glow() {
            if (meta != null) {
                // The glint override makes the item shine without any enchantment; HIDE_ENCHANTS
                // keeps any enchantment lines out of the tooltip.
                meta.setEnchantmentGlintOverride(true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            return this;
        }

        public ItemBuilder leatherColor(int r, int g, int b) {
            // Only leather-armour meta takes a colour, and other items ignore the call. Each
            // channel must lie in 0–255, or Color.fromRGB throws.
            if (meta instanceof LeatherArmorMeta leather) {
                leather.setColor(Color.fromRGB(r, g, b));
                leather.addItemFlags(ItemFlag.HIDE_DYE);
            }
            return this;
        }

        public ItemStack build() {
            // Returns the same ItemStack on each call, so a second build after more settings also
            // changes the item returned earlier.
            if (meta != null) item.setItemMeta(meta);
            return item;
        }
    }
}
