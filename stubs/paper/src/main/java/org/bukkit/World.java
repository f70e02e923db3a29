// Stand-in for Bukkit's World: one in-memory world whose blocks are block-state strings
// ("minecraft:oak_stairs[facing=east,half=bottom,...]"); FAWE's stand-in reads and writes the same store.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit's World is an interface; here it is a class that stores block states as strings in
 * 16-high sections per chunk, and reads air outside y -64 to 319 or where nothing was set.
 */
public class World {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public static final int SECTIONS = (MAX_Y - MIN_Y) >> 4;

    private final String name;
    private final Map<Long, String[][]> chunks = new ConcurrentHashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    /**
     * A new Item is returned but nothing keeps it, so it never becomes part of the world, unlike
     * Bukkit, which spawns an item entity.
     */
    public Item dropItem(Location location, ItemStack item) {
        return new Item(location.clone(), item);
    }

    /** The block state at a position; air where nothing was set. */
    public String getState(int x, int y, int z) {
        if (y < MIN_Y || y >= MAX_Y) return "minecraft:air";
        String[] section = section(x >> 4, (y - MIN_Y) >> 4, z >> 4, false);
        if (section == null) return "minecraft:air";
        synchronized (section) {
            String s = section[index(x, y, z)];
            return s == null ? "minecraft:air" : s;
        }
    }

    public void setState(int x, int y, int z, String state) {
        if (y < MIN_Y || y >= MAX_Y) return;
        String[] section = section(x >> 4, (y - MIN_Y) >> 4, z >> 4, true);
        synchronized (section) {
            section[index(x, y, z)] = state.startsWith("minecraft:") || state.contains(":") ? state : "minecraft:" + state;
        }
    }

    /**
     * The live 16x16x16 section array (index y<<8 | z<<4 | x); callers synchronize on it. Sections
     * count from the lowest one. Null when absent and create is false.
     */
    public String[] section(int chunkX, int sectionIndex, int chunkZ, boolean create) {
        if (sectionIndex < 0 || sectionIndex >= SECTIONS) return null;
        long key = ((long) chunkX << 32) ^ (chunkZ & 0xffffffffL);
        String[][] chunk = create ? chunks.computeIfAbsent(key, k -> new String[SECTIONS][]) : chunks.get(key);
        if (chunk == null) return null;
        synchronized (chunk) {
            if (chunk[sectionIndex] == null && create) chunk[sectionIndex] = new String[4096];
            return chunk[sectionIndex];
        }
    }

    private static int index(int x, int y, int z) {
        return ((y - MIN_Y) & 15) << 8 | (z & 15) << 4 | (x & 15);
    }
}
