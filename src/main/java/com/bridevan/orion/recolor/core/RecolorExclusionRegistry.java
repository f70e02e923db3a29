package com.bridevan.orion.recolor.core;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockCategories;
import com.sk89q.worldedit.world.block.BlockCategory;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Thread-safe registry of block types that must never be recolored.
 * Storage is a packed boolean[] indexed by BlockType.internalId for O(1) lookups per block.
 */
@Singleton
public class RecolorExclusionRegistry {

  private static final BlockCategory[] EXCLUDED_CATEGORIES = {
      BlockCategories.BEDS,
      BlockCategories.BANNERS,
      BlockCategories.SHULKER_BOXES,
      BlockCategories.ALL_SIGNS,
      BlockCategories.ALL_HANGING_SIGNS
  };

  private final JavaPlugin plugin;
  /**
   * The array starts empty, so isExcluded returns false for every type until load() runs. It is
   * volatile and replaced whole, never mutated, so readers see either the old array or the fully
   * built new one.
   */
  private volatile boolean[] excludedById = new boolean[0];

  @Inject
  public RecolorExclusionRegistry(JavaPlugin plugin) {
    this.plugin = plugin;
  }

  public void load() {
    Set<BlockType> all = new HashSet<>();
    for (BlockCategory category : EXCLUDED_CATEGORIES) {
      // A category that fails to load is logged and skipped; the other categories still count as
      // excluded.
      try {
        all.addAll(category.getAll());
      } catch (Exception e) {
        plugin.getLogger().warning(
            "Failed to load exclusion category " + category.getId() + ": " + e.getMessage());
      }
    }
    // The new index is published only after it is fully built.
    this.excludedById = buildFlatMap(all);
  }

  /** O(1) flat-map lookup — no hashing, just a bounds-checked array index. */
  public boolean isExcluded(BlockType type) {
    int id = type.getInternalId();
    boolean[] map = this.excludedById;
    // Ids outside the array, including negative ones, count as not excluded.
    return id >= 0 && id < map.length && map[id];
  }

  /** Builds a flat boolean index keyed by {@link BlockType#getInternalId()}. */
  private static boolean[] buildFlatMap(Set<BlockType> types) {
    int maxId = -1;
    for (BlockType t : types) {
      maxId = Math.max(maxId, t.getInternalId());
    }
    // An empty set, or one with only negative ids, yields a zero-length array.
    if (maxId < 0) return new boolean[0];

    boolean[] flat = new boolean[maxId + 1];
    for (BlockType t : types) {
      int id = t.getInternalId();
      if (id >= 0 && id < flat.length) {
        flat[id] = true;
      }
    }
    return flat;
  }
}
