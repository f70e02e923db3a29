// Stand-in for Bukkit's Color: an RGB colour (leather armour dye).
package org.bukkit;

public record Color(int red, int green, int blue) {
    /**
     * No range check is made here; Bukkit's fromRGB throws IllegalArgumentException for a
     * component outside 0 to 255.
     */
    public static Color fromRGB(int r, int g, int b) { return new Color(r, g, b); }

}
