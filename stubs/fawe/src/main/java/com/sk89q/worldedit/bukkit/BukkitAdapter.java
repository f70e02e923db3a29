// Stand-in for FAWE's BukkitAdapter: maps stand-in server players, worlds, locations, materials and
// block data to WorldEdit's types and back.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;
import com.sk89q.worldedit.world.item.ItemType;
import com.sk89q.worldedit.world.item.ItemTypes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class BukkitAdapter {
    private static final Map<String, BukkitWorld> WORLDS = new ConcurrentHashMap<>();

    private BukkitAdapter() {
    }

    public static BukkitPlayer adapt(Player player) { return WorldEditPlugin.getInstance().wrapPlayer(player); }

    /** The server's sender behind a WorldEdit actor (players are found by their id). */
    public static CommandSender adapt(Actor actor) {
        if (actor instanceof BukkitPlayer bp) return bp.getPlayer();
        Player p = actor.isPlayer() ? Bukkit.getPlayer(actor.getUniqueId()) : null;
        return p != null ? p : Bukkit.getServer().getConsoleSender();
    }

    /**
     * Caches one BukkitWorld per world name and reuses it, whereas WorldEdit's adapter makes a new
     * BukkitWorld on every call.
     */
    public static BukkitWorld adapt(World world) { return WORLDS.computeIfAbsent(world.getName(), n -> new BukkitWorld(world)); }

    /**
     * Gives null when the server has no world of that name, whereas WorldEdit's adapter throws
     * IllegalArgumentException.
     */
    public static World adapt(com.sk89q.worldedit.world.World world) { return Bukkit.getWorld(world.getName()); }

    public static Location adapt(org.bukkit.Location l) {
        return new Location(adapt(l.getWorld()), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
    }

    public static org.bukkit.Location adapt(Location l) {
        return new org.bukkit.Location(adapt((com.sk89q.worldedit.world.World) l.getExtent()), l.x(), l.y(), l.z(), l.getYaw(), l.getPitch());
    }

    public static BlockVector3 asBlockVector(org.bukkit.Location l) {
        return BlockVector3.at(l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }

    public static ItemType asItemType(Material material) { return ItemTypes.get(material.getKey().toString()); }

    public static BlockType asBlockType(Material material) { return BlockTypes.get(material.getKey().toString()); }

    public static Material adapt(BlockType type) { return Material.matchMaterial(type.id()); }

    public static Material adapt(ItemType type) { return Material.matchMaterial(type.id()); }

    public static BlockState adapt(BlockData data) { return BukkitWorld.state(data.getAsString()); }
}
