// Stand-in for Bukkit's AttributeModifier.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

/**
 * It holds only a key, an amount and an operation, with no equipment slot group as Bukkit's has.
 */
public record AttributeModifier(NamespacedKey key, double amount, Operation operation) {
    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }
}
