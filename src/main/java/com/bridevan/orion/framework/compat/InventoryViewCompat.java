/*
 * Reads the top inventory of a human entity's open view, and sets the cursor item on that view, by
 * calling InventoryView methods through reflection. The first call to either public method looks
 * up the three Method handles once, under double-checked locking. If any lookup fails, all three
 * handles are cleared, and both operations then quietly return null or do nothing. Failures while
 * invoking are logged as warnings and give the same empty outcome.
 */
package com.bridevan.orion.framework.compat;

import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class InventoryViewCompat {

    private static volatile Method getOpenInventoryMethod;
    private static volatile Method getTopInventoryMethod;
    private static volatile Method setCursorMethod;
    /**
     * Written only after the handles, inside the lock, so a thread that reads it as true also sees
     * the handles, which may be null.
     */
    private static volatile boolean resolved = false;

    private InventoryViewCompat() {
    }

    public static Inventory getTopInventory(HumanEntity human) {
        if (human == null) return null;

        try {
            resolveMethods();

            // Null handles mean resolution failed, and the caller gets null without any log entry.
            if (getOpenInventoryMethod == null || getTopInventoryMethod == null) {
                return null;
            }

            Object view = getOpenInventoryMethod.invoke(human);
            if (view == null) {
                return null;
            }

            Object inventory = getTopInventoryMethod.invoke(view);

            // Any result that is not an Inventory, including null, becomes null.
            return (inventory instanceof Inventory) ? (Inventory) inventory : null;

        } catch (Throwable t) {
             Bukkit.getLogger().log(Level.WARNING, "Failed to get topInventory via compat layer", t);
            return null;
        }
    }

    public static void setCursor(HumanEntity human, ItemStack item) {
        if (human == null) {
            return;
        }

        try {
            resolveMethods();

            if (getOpenInventoryMethod == null || setCursorMethod == null) {
                return;
            }

            Object view = getOpenInventoryMethod.invoke(human);

            if (view == null) {
                return;
            }

            // The item is passed through unchanged, null included.
            setCursorMethod.invoke(view, item);

        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.WARNING, "Failed to execute setCursor via compat layer", t);
        }
    }

    private static void resolveMethods() {
        if (resolved) return;

        synchronized (InventoryViewCompat.class) {
            if (resolved) {
                return;
            }

            try {
                getOpenInventoryMethod = HumanEntity.class.getMethod("getOpenInventory");

                Class<?> viewClass = Class.forName("org.bukkit.inventory.InventoryView");

                getTopInventoryMethod = viewClass.getMethod("getTopInventory");
                setCursorMethod = viewClass.getMethod("setCursor", ItemStack.class);

            } catch (Throwable ignored) {
                // A failure at any lookup clears all three, so a partial set of handles is never
                // used.
                getOpenInventoryMethod = null;
                getTopInventoryMethod = null;
                setCursorMethod = null;
            } finally {
                // In finally, so resolution runs at most once whether it succeeds or fails.
                resolved = true;
            }
        }
    }
}
