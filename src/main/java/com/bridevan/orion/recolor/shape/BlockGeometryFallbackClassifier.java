package com.bridevan.orion.recolor.shape;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Purpose: classify block types by geometry when no shape tag applies.
 */
@Singleton
public class BlockGeometryFallbackClassifier {

    private final JavaPlugin plugin;

    @Inject
    public BlockGeometryFallbackClassifier(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Classifies all block types not yet claimed by tag-based rules.
     * Full-cube blocks become FULL_BLOCK; partial-geometry blocks become
     * NON_CUBE_OTHER.
     */
    public Map<BlockShapeCategory, Set<BlockType>> classifyRemaining(Set<BlockType> alreadyClassified) {
        Set<BlockType> fullBlocks = new HashSet<>();
        Set<BlockType> nonCubeOthers = new HashSet<>();

        int total = BlockTypes.size();
        for (int i = 0; i < total; i++) {
            BlockType type = BlockTypes.get(i);
            // Null entries in the id range and types already claimed by a rule are skipped, so
            // each type lands in at most one of the two sets.
            if (type == null || alreadyClassified.contains(type)) {
                continue;
            }
            if (isFullCube(type)) {
                fullBlocks.add(type);
            } else {
                nonCubeOthers.add(type);
            }
        }

        // Both keys are always present, even when a set is empty.
        Map<BlockShapeCategory, Set<BlockType>> result = new EnumMap<>(BlockShapeCategory.class);
        result.put(BlockShapeCategory.FULL_BLOCK, fullBlocks);
        result.put(BlockShapeCategory.NON_CUBE_OTHER, nonCubeOthers);
        return result;
    }

    /**
     * Returns true if the block type is a full 1x1x1 cube.
     * Falls back to FULL_BLOCK on unexpected errors and logs a warning.
     */
    public boolean isFullCube(BlockType type) {
        try {
            return type.getMaterial().isFullCube();
        } catch (Exception e) {
            plugin.getLogger().warning(
                    "BlockGeometryFallbackClassifier: failed to read BlockMaterial for "
                            + type.id() + ", defaulting to FULL_BLOCK: " + e.getMessage());
            // A block whose material cannot be read is treated as a full cube, so it is grouped
            // with plain blocks rather than with shaped ones.
            return true;
        }
    }
}
