package com.bridevan.orion.curve;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockType;

import javax.annotation.Nullable;

/**
 * FAWE-specific utilities for processing blocks during curve placement.
 * Handles FAWE extended block properties like Slabs (Tilt) and Directional blocks (Facing).
 *
 * <p>This class uses a cache for stair block states to avoid expensive re-parsing
 * of block strings for every block placement. The cache is thread-safe.
 *
 * <p>Part of the Curve module.
 */
public class CurveBlockUtils {

    /**
     * Checks if the given pattern is a slab block.
     *
     * @param pattern the pattern to check
     * @return true if the pattern represents a slab block
     */
    public static boolean isSlab(Pattern pattern) {
        // A substring match on the lowercased id, so any type whose id contains "slab" or "step"
        // counts. Patterns that are not a single block state never count.
        if (pattern instanceof BlockStateHolder<?> holder) {
            BlockType type = holder.getBlockType();
            String id = type.getId().toLowerCase();
            return id.contains("slab") || id.contains("step");
        }
        return false;
    }

    /**
     * Returns a variant of the given slab pattern with the specified tilt.
     *
     * @param pattern    the slab pattern
     * @param tiltVariant the desired tilt (e.g., "top", "bottom", "double")
     * @return the slab state with the specified tilt, or null if not a slab
     */
    @Nullable
    public static BlockStateHolder<?> getSlabVariant(Pattern pattern, String tiltVariant) {
        // Returns null both when the type lacks the TYPE property and when with() throws for an
        // unsupported value. Callers must handle null for each variant separately.
        if (pattern instanceof BlockStateHolder<?>) {
            try {
                BlockStateHolder<?> state = (BlockStateHolder<?>) pattern;
                // Just checking if block type has the TYPE property
                if (!state.getBlockType().hasProperty(com.fastasyncworldedit.core.registry.state.PropertyKey.TYPE)) {
                    return null;
                }

                return state.with(com.fastasyncworldedit.core.registry.state.PropertyKey.TYPE, tiltVariant);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Pre-computed slab states for efficient block placement.
     */
    public static class SlabStates {
        private final boolean slab;
        private final com.sk89q.worldedit.world.block.BlockStateHolder<?> top;
        private final com.sk89q.worldedit.world.block.BlockStateHolder<?> bottom;
        private final com.sk89q.worldedit.world.block.BlockStateHolder<?> doubleSlab;

        public SlabStates(boolean slab, com.sk89q.worldedit.world.block.BlockStateHolder<?> top, com.sk89q.worldedit.world.block.BlockStateHolder<?> bottom, com.sk89q.worldedit.world.block.BlockStateHolder<?> doubleSlab) {
            this.slab = slab;
            this.top = top;
            this.bottom = bottom;
            this.doubleSlab = doubleSlab;
        }

        public boolean isSlab() {
            return slab;
        }

        public com.sk89q.worldedit.world.block.BlockStateHolder<?> top() {
            return top;
        }

        public com.sk89q.worldedit.world.block.BlockStateHolder<?> bottom() {
            return bottom;
        }

        public com.sk89q.worldedit.world.block.BlockStateHolder<?> doubleSlab() {
            return doubleSlab;
        }
    }

    /**
     * Creates pre-computed slab states for the given pattern.
     * Call this ONCE before the loop, then use the states in the loop.
     *
     * @param pattern the slab pattern
     * @return pre-computed slab states
     */
    public static SlabStates resolveSlabStates(Pattern pattern) {
        // Resolved once so per-block loops skip repeated property lookups. Even with isSlab true,
        // any single variant may be null. A non-slab gets three nulls.
        if (isSlab(pattern)) {
            return new SlabStates(
                    true,
                    getSlabVariant(pattern, "top"),
                    getSlabVariant(pattern, "bottom"),
                    getSlabVariant(pattern, "double")
            );
        }
        return new SlabStates(false, null, null, null);
    }

    /**
     * Converts a direction vector to Cardinal Direction String (East, South, etc.)
     */
    public static String toCardinal(double dx, double dz) {
        // The dominant horizontal axis wins, and ties go to z. For example (3, 1) gives "east",
        // (3, -3) gives "north" and (0, 0) gives "north".
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? "east" : "west";
        }
        return dz > 0 ? "south" : "north";
    }

    /**
     * Shared by all callers and threads, with one entry per distinct type, facing and half.
     * Entries are never removed.
     */
    private static final java.util.concurrent.ConcurrentHashMap<String, com.sk89q.worldedit.world.block.BlockStateHolder<?>> STATE_CACHE
            = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Places a stair-like block with the specified facing and half.
     * If the facing state cannot be resolved, falls back to standard setting logic.
     * Uses a cache to avoid re-parsing block strings for every placement.
     *
     * @param session   the edit session
     * @param pos       the position
     * @param pattern   the pattern (must be stairs)
     * @param facing    "north", "south", "east", "west"
     * @param half      "top" or "bottom"
     * @return 1 if block was placed, 0 otherwise
     */
    public static int setStairWithFacing(EditSession session, BlockVector3 pos, Pattern pattern,
            String facing, String half) {
        // Patterns that are not a single block state skip straight to plain placement with no
        // facing or half.
        if (pattern instanceof com.sk89q.worldedit.world.block.BlockStateHolder<?>) {
            try {
                com.sk89q.worldedit.world.block.BlockType type = ((com.sk89q.worldedit.world.block.BlockStateHolder<?>) pattern).getBlockType();

                // Create cache key from type ID + facing + half
                String cacheKey = type.getId() + "_" + facing + "_" + half;

                // Get from cache or compute
                com.sk89q.worldedit.world.block.BlockStateHolder<?> state = STATE_CACHE.computeIfAbsent(cacheKey, key -> {
                    // Construct state string: "minecraft:stone_stairs[facing=east,half=top]"
                    String blockString = type.getId() + "[facing=" + facing + ",half=" + half + "]";
                    try {
                        com.sk89q.worldedit.extension.input.ParserContext ctx = new com.sk89q.worldedit.extension.input.ParserContext();
                        // Each parse gets a fresh context with no actor. With wildcard preference
                        // off, properties not named in the string take the block's defaults
                        // instead of matching any value.
                        ctx.setPreferringWildcard(false);
                        ctx.setRestricted(false);

                        return com.sk89q.worldedit.WorldEdit.getInstance().getBlockFactory().parseFromInput(blockString, ctx);
                    } catch (Exception e) {
                        return null; // Failures are not cached
                    }
                });

                // A null state, or any exception above, falls through to placing the pattern
                // unchanged. The block is still set, just without the requested facing or half.
                if (state != null) {
                    return session.setBlock(pos, (Pattern) state) ? 1 : 0;
                }
            } catch (Exception ignored) {
                // Fall through to default
            }
        }

        return session.setBlock(pos, pattern) ? 1 : 0;
    }

    /**
     * Applies a property to a block state safely.
     * Returns the original state if the property cannot be applied.
     *
     * @param state the base block state
     * @param key   the property key
     * @param value the property value
     * @return the modified block state, or original if property is invalid
     */
    public static com.sk89q.worldedit.world.block.BlockState applyPropertySafely(
            com.sk89q.worldedit.world.block.BlockState state,
            com.fastasyncworldedit.core.registry.state.PropertyKey key,
            String value) {
        // Any failure returns the input state itself, so callers can only tell "not applied" apart
        // from "applied" by comparing the two.
        try {
            return state.with(key, value);
        } catch (Exception ignored) {
            return state;
        }
    }
}
