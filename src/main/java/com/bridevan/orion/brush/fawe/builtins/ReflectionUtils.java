/*
 * Creates a Brush from a class named at run time, which may sit in another plug-in's jar.
 * createBrushInstance finds the class through loadClass, checks that it implements Brush, calls a
 * public constructor, and turns every failure into null.
 */
package com.bridevan.orion.brush.fawe.builtins;

import com.sk89q.worldedit.command.tool.brush.Brush;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Builds brushes that live in other plug-ins, by class name.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Loads the class through this plug-in's class loader or, failing that, through each enabled
     * plug-in's, and calls the constructor with exactly these parameter types. Null on any failure.
     */
    public static Brush createBrushInstance(String className, Class<?>[] paramTypes, Object[] args) {
        try {
            Class<?> type = loadClass(className);
            if (type == null || !Brush.class.isAssignableFrom(type)) return null;
            // getConstructor only sees public constructors whose parameter types match exactly; an
            // exception thrown inside the constructor also ends in null.
            return (Brush) type.getConstructor(paramTypes).newInstance(args);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    /**
     * The first loader that finds the class wins: this plug-in's own, then each enabled plug-in's
     * in the order the plugin manager lists them; null when none does.
     */
    private static Class<?> loadClass(String className) {
        try {
            return Class.forName(className, true, ReflectionUtils.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ignored) {
            // look in the other plug-ins
        }
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (!plugin.isEnabled()) continue;
            try {
                return Class.forName(className, true, plugin.getClass().getClassLoader());
            } catch (ClassNotFoundException | LinkageError ignored) {
                // next plug-in
            }
        }
        return null;
    }
}
