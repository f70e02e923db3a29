// Stand-in for Bukkit's PersistentDataType: the primitive types stored by key.
package org.bukkit.persistence;

/**
 * Unlike Bukkit, these constants keep only the complex class, with no primitive conversion.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;
    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;
    PersistentDataType<Long, Long> LONG = () -> Long.class;
    PersistentDataType<Double, Double> DOUBLE = () -> Double.class;
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;
    PersistentDataType<Byte, Boolean> BOOLEAN = () -> Boolean.class;

    Class<C> getComplexType();
}
