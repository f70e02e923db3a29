/*
 * Hides attribute lines on an item's meta by adding the HIDE_ATTRIBUTES flag, after first trying
 * to attach a zero-amount ADD_NUMBER modifier on one registered attribute. That attribute is
 * looked up from the registry once, under double-checked locking, and cached even when the lookup
 * finds nothing. Any failure while resolving or attaching is swallowed, and the flag is still
 * added.
 */
package com.bridevan.orion.framework.compat;

import java.util.Iterator;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public final class AttributeCompatSupport {

    private static volatile Attribute cachedDummyAttribute;
    /**
     * Set once resolution has run, even if it found no attribute, so a failed lookup is never
     * retried.
     */
    private static volatile boolean resolved = false;

    private AttributeCompatSupport() {
    }

    public static void attachHideAttributesHack(ItemMeta meta) {
        if (meta == null) return;

        try {
            Attribute dummy = resolveDummyAttribute();

            if (dummy != null) {
                // The key is the same fixed value on every call.
                NamespacedKey key = NamespacedKey.minecraft("dummy_modifier");
                AttributeModifier modifier = new AttributeModifier(key, 0.0, AttributeModifier.Operation.ADD_NUMBER);
                meta.addAttributeModifier(dummy, modifier);
            }

        } catch (Throwable ignored) {

        }

        // Reached even when the modifier could not be added.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
    }

    // Any registered attribute serves as the dummy; the first one is cached
    private static Attribute resolveDummyAttribute() {
        // Volatile read that lets calls after the first skip the lock.
        if (resolved) {
            return cachedDummyAttribute;
        }

        synchronized (AttributeCompatSupport.class) {
            if (resolved) {
                return cachedDummyAttribute;
            }

            Attribute result = null;

            try {
                Iterator<Attribute> it = Registry.ATTRIBUTE.iterator();

                if (it.hasNext()) {
                    result = it.next();
                }
            } catch (Throwable ignored) {

            }

            // The result is written before the flag, so a thread that sees resolved as true also
            // sees the cached value.
            cachedDummyAttribute = result;
            resolved = true;

            return result;
        }
    }
}
