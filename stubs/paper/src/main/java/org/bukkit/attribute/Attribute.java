// Stand-in for Bukkit's Attribute registry entries.
package org.bukkit.attribute;

/**
 * Only three attributes exist in this stub.
 */
public enum Attribute { ARMOR, ATTACK_DAMAGE, MAX_HEALTH }
