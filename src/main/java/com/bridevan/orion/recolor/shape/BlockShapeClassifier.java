/*
 * Maps every registered block type to one shape category so callers can look one up by array index
 * or list a whole category. load() fills a mutable grouping from block tags first, then explicit
 * id lists, then a geometry pass over whatever is still unclaimed. It turns that grouping into an
 * id-indexed array and an immutable per-category map and publishes both through volatile fields.
 * classify() reads the array, and on a miss falls back to the same geometry test used during load.
 */
package com.bridevan.orion.recolor.shape;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockCategories;
import com.sk89q.worldedit.world.block.BlockCategory;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Purpose: map block types to shape categories using tags + fallback geometry.
 */
@Singleton
public class BlockShapeClassifier {

    /**
     * Used only for its logger: warnings on lookup misses and severe messages for failed tags or
     * unknown ids.
     */
    private final JavaPlugin plugin;
    /**
     * Serves twice: load() asks it to sort all unclaimed types into full and non-cube buckets, and
     * classify() asks it to test single types missed by the index.
     */
    private final BlockGeometryFallbackClassifier geometryFallbackClassifier;

    /**
     * Flat, internal-id-indexed array for O(1) classify(). Built once during load().
     * null entries mean the block was not classified during load(). classify() detects
     * this and falls back to on-the-fly geometry rather than returning null to callers.
     */
    private volatile BlockShapeCategory[] byTypeId = new BlockShapeCategory[0];
    /**
     * Starts as an empty immutable map, so getBlocksInCategory returns empty sets until load() has
     * run.
     */
    private volatile Map<BlockShapeCategory, Set<BlockType>> byCategory = Map.of();

    @Inject
    public BlockShapeClassifier(JavaPlugin plugin,
                                BlockGeometryFallbackClassifier geometryFallbackClassifier) {
        this.plugin = plugin;
        this.geometryFallbackClassifier = geometryFallbackClassifier;
    }

    /**
     * Loads all shape categories from Minecraft tags and geometry fallback.
     */
    public void load() {
        Map<BlockShapeCategory, Set<BlockType>> grouped = new EnumMap<>(BlockShapeCategory.class);

        register(grouped, BlockCategories.STAIRS, BlockShapeCategory.STAIRS);
        register(grouped, BlockCategories.SLABS, BlockShapeCategory.SLAB);
        register(grouped, BlockCategories.WALLS, BlockShapeCategory.WALL);
        register(grouped, BlockCategories.FENCES, BlockShapeCategory.FENCE);
        register(grouped, BlockCategories.FENCE_GATES, BlockShapeCategory.FENCE_GATE);
        register(grouped, BlockCategories.DOORS, BlockShapeCategory.DOOR);
        register(grouped, BlockCategories.TRAPDOORS, BlockShapeCategory.TRAPDOOR);
        register(grouped, BlockCategories.PRESSURE_PLATES, BlockShapeCategory.PRESSURE_PLATE);
        register(grouped, BlockCategories.BUTTONS, BlockShapeCategory.BUTTON);
        register(grouped, BlockCategories.LOGS, BlockShapeCategory.LOG);
        register(grouped, BlockCategories.WOOL_CARPETS, BlockShapeCategory.CARPET);
        register(grouped, BlockCategories.CHAINS, BlockShapeCategory.CHAIN);
        register(grouped, BlockCategories.LANTERNS, BlockShapeCategory.LANTERN);
        register(grouped, BlockCategories.LEAVES, BlockShapeCategory.LEAVES);
        register(grouped, BlockCategories.RAILS, BlockShapeCategory.RAIL);
        register(grouped, BlockCategories.BARS, BlockShapeCategory.BARS);
        register(grouped, BlockCategories.SAPLINGS, BlockShapeCategory.SAPLING);
        register(grouped, BlockCategories.WOODEN_SHELVES, BlockShapeCategory.SHELF);
        register(grouped, BlockCategories.CROPS, BlockShapeCategory.CROP);
        register(grouped, BlockCategories.FLOWER_POTS, BlockShapeCategory.POTTED);

        registerGlassPanes(grouped);
        registerExplicit(grouped, BlockShapeCategory.THIN_FOLIAGE,
                "minecraft:glow_lichen",
                "minecraft:big_dripleaf",
                "minecraft:big_dripleaf_stem",
                "minecraft:small_dripleaf",
                "minecraft:chorus_flower");
        // Must run after every tag and explicit registration, because it only classifies types
        // absent from all buckets so far; anything registered later could sit in two categories.
        mergeRemainingByGeometry(grouped);

        // Build the flat index from the live mutable map before freezing.
        BlockShapeCategory[] newById = buildFlatIndex(grouped);

        // Writing byTypeId before byCategory ensures that a reader seeing the new byCategory
        // reference (volatile read) also sees the new byTypeId.
        byTypeId = newById;
        byCategory = freezeGrouped(grouped);
    }

    /** O(1) classify — flat array index by internal block id. */
    public BlockShapeCategory classify(BlockStateHolder<?> block) {
        // Reads the type from the state, so every state of one block type gets the same category.
        return classify(block.getBlockType());
    }

    /** O(1) classify — flat array index by internal block id. Reads volatile byTypeId once. */
    public BlockShapeCategory classify(BlockType type) {
        int id = type.getInternalId();
        BlockShapeCategory[] map = byTypeId; // single volatile read
        // The bounds check covers negative ids and ids above the largest indexed id, and the null
        // check covers gaps in the array; all three cases reach the fallback.
        if (id >= 0 && id < map.length) {
            BlockShapeCategory cat = map[id];
            if (cat != null) {
                return cat;
            }
        }
        // Fallback: block registered after load(), or load() not yet called.
        plugin.getLogger().warning("BlockShapeClassifier: block " + type.id()
                + " was not indexed during load() - falling back to on-the-fly geometry check.");
        // The fallback only yields FULL_BLOCK or NON_CUBE_OTHER and caches nothing, so the warning
        // and geometry check repeat on every call for that type.
        return geometryFallbackClassifier.isFullCube(type) ? BlockShapeCategory.FULL_BLOCK : BlockShapeCategory.NON_CUBE_OTHER;
    }

    /** Returns all classified block types for a category. */
    public Set<BlockType> getBlocksInCategory(BlockShapeCategory category) {
        // The returned sets are the immutable copies made by freezeGrouped.
        return byCategory.getOrDefault(category, Set.of());
    }

    private void register(Map<BlockShapeCategory, Set<BlockType>> grouped, BlockCategory blockCategory,
                          BlockShapeCategory category) {
        // Catching here lets one unreadable tag log a severe message while load() goes on with the
        // other categories, whose blocks may then reach the geometry pass.
        try {
            putAll(grouped, blockCategory.getAll(), category);
        } catch (Exception e) {
            plugin.getLogger().severe("BlockShapeClassifier: failed to load tag "
                    + blockCategory.getId() + " for category " + category + ": " + e.getMessage());
        }
    }

    /**
     * The sixteen colors, in this order, give the names of the stained pane ids built in
     * registerGlassPanes.
     */
    private static final String[] DYE_COLORS = {
            "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"
    };

    private void registerGlassPanes(Map<BlockShapeCategory, Set<BlockType>> grouped) {
        // One extra slot holds the plain pane at index 0, giving 17 ids; for example i = 0 writes
        // "minecraft:white_stained_glass_pane" to ids[1].
        String[] ids = new String[DYE_COLORS.length + 1];
        ids[0] = "minecraft:glass_pane";
        for (int i = 0; i < DYE_COLORS.length; i++) {
            ids[i + 1] = "minecraft:" + DYE_COLORS[i] + "_stained_glass_pane";
        }
        registerExplicit(grouped, BlockShapeCategory.GLASS_PANE, ids);
    }

    private void registerExplicit(Map<BlockShapeCategory, Set<BlockType>> grouped,
                                  BlockShapeCategory category, String... blockIds) {
        // The bucket is created before any lookup, so the category exists, possibly empty, even
        // when every id is unknown.
        Set<BlockType> bucket = grouped.computeIfAbsent(category, k -> new HashSet<>());
        for (String id : blockIds) {
            BlockType type = BlockTypes.get(id);
            // An unknown id is logged and skipped, and the rest of the list is still registered.
            if (type == null) {
                plugin.getLogger().severe("BlockShapeClassifier: unknown block id '"
                        + id + "' for category " + category);
            } else {
                bucket.add(type);
            }
        }
    }

    private void mergeRemainingByGeometry(Map<BlockShapeCategory, Set<BlockType>> grouped) {
        // This union is the exclusion set, so tag and explicit members are never re-classified by
        // geometry.
        Set<BlockType> alreadyClassified = collectAllClassified(grouped);
        Map<BlockShapeCategory, Set<BlockType>> remaining = geometryFallbackClassifier.classifyRemaining(alreadyClassified);
        for (Map.Entry<BlockShapeCategory, Set<BlockType>> entry : remaining.entrySet()) {
            // Merges into existing buckets, so a FULL_BLOCK or NON_CUBE_OTHER bucket that is
            // already present keeps its members.
            grouped.computeIfAbsent(entry.getKey(), k -> new HashSet<>()).addAll(entry.getValue());
        }
    }

    private static Set<BlockType> collectAllClassified(Map<BlockShapeCategory, Set<BlockType>> grouped) {
        Set<BlockType> all = new HashSet<>();
        for (Set<BlockType> bucket : grouped.values()) {
            all.addAll(bucket);
        }
        return all;
    }

    private void putAll(Map<BlockShapeCategory, Set<BlockType>> grouped, Set<BlockType> blocks,
                        BlockShapeCategory category) {
        // Adds to an existing bucket, so two sources naming the same category accumulate.
        Set<BlockType> bucket = grouped.computeIfAbsent(category, k -> new HashSet<>());
        bucket.addAll(blocks);
    }

    /**
     * Builds a flat array indexed by block internal id for O(1) classify().
     * Called once during load() after all blocks have been added to grouped.
     */
    private static BlockShapeCategory[] buildFlatIndex(Map<BlockShapeCategory, Set<BlockType>> grouped) {
        // Find the max internal id across all registered blocks.
        int maxId = -1;
        for (Set<BlockType> set : grouped.values()) {
            for (BlockType t : set) {
                maxId = Math.max(maxId, t.getInternalId());
            }
        }
        // An empty grouping yields a zero-length array, so every classify() call takes the
        // geometry fallback.
        if (maxId < 0) {
            return new BlockShapeCategory[0];
        }
        // Sized to the largest id plus one; for example, a maximum id of 1200 gives 1201 entries,
        // and ids not in any bucket stay null.
        BlockShapeCategory[] index = new BlockShapeCategory[maxId + 1];
        for (Map.Entry<BlockShapeCategory, Set<BlockType>> e : grouped.entrySet()) {
            BlockShapeCategory category = e.getKey();
            for (BlockType t : e.getValue()) {
                int id = t.getInternalId();
                if (id >= 0 && id < index.length) {
                    // The EnumMap iterates in enum declaration order, so a type found in two
                    // buckets keeps the category declared later in the enum.
                    index[id] = category;
                }
            }
        }
        return index;
    }

    private Map<BlockShapeCategory, Set<BlockType>> freezeGrouped(Map<BlockShapeCategory, Set<BlockType>> grouped) {
        Map<BlockShapeCategory, Set<BlockType>> frozen = new EnumMap<>(BlockShapeCategory.class);
        for (Map.Entry<BlockShapeCategory, Set<BlockType>> entry : grouped.entrySet()) {
            frozen.put(entry.getKey(), Set.copyOf(entry.getValue()));
        }
        // Both the sets and the outer map are unmodifiable copies, so callers of
        // getBlocksInCategory cannot change the published state.
        return Map.copyOf(frozen);
    }
}
