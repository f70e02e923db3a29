// Stand-in for Bukkit's Block: a position in a stand-in World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public record Block(World world, int x, int y, int z) {
    public World getWorld() { return world; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public Location getLocation() { return new Location(world, x, y, z); }

    public Block getRelative(BlockFace face) {
        return new Block(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    public BlockData getBlockData() { return new BlockData(world.getState(x, y, z)); }

    public Material getType() { return getBlockData().getMaterial(); }

    /**
     * This stores the bare material key and runs no block physics, unlike Bukkit's setType, which
     * applies physics by default.
     */
    public void setType(Material type) { world.setState(x, y, z, type.getKey().toString()); }

    public boolean isEmpty() { return getType().isAir(); }
}
