package com.bridevan.orion.mapping.visual;

import com.google.inject.Singleton;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.block.BlockType;

import org.bukkit.Material;

/**
 * Decides whether a block type has a renderable item form, i.e. whether it
 * adapts to a Bukkit {@link Material} that is also an item.
 */
@Singleton
public class BlockItemFormAvailability {

    /**
     * A block is renderable iff it adapts to a {@link Material} AND that
     * {@link Material} has an item form. A {@code BlockType} that cannot be
     * adapted to a Bukkit {@code Material} is treated as not renderable
     * rather than thrown.
     */
    public boolean hasRenderableItemForm(BlockType blockType) {
        try {
            Material material = BukkitAdapter.adapt(blockType);
            // A null Material is handled here rather than in the catch; both cases give false.
            return material != null && material.isItem();
        } catch (Exception e) {
            // No adaptable Material, so no renderable item form either;
            // callers treat false as "skip".
            return false;
        }
    }
}
