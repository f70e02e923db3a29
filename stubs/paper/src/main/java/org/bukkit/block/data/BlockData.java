// Stand-in for Bukkit's BlockData: a block state as its string form.
package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * This record holds only the state string, and no properties are parsed from it.
 */
public record BlockData(String state) {
    public String getAsString() { return state; }

    public Material getMaterial() {
        int cut = state.indexOf('[');
        return Material.matchMaterial(cut < 0 ? state : state.substring(0, cut));
    }
}
