// Stand-in for Bukkit's Registry: only the attribute registry is asked for.
package org.bukkit;

import java.util.Arrays;

import org.bukkit.attribute.Attribute;

/**
 * Only ATTRIBUTE is declared here, and it iterates this stub's three Attribute constants.
 */
public interface Registry<T> extends Iterable<T> {
    Registry<Attribute> ATTRIBUTE = () -> Arrays.asList(Attribute.values()).iterator();
}
