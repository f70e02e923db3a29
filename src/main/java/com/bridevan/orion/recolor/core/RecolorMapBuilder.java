/*
 * Turns a requested origin-to-target type map into the replacement map that RecolorPattern indexes
 * by type id. A pair is dropped when either side is null or excluded, when the shape-aware
 * resolver returns nothing, or when resolution lands back on the origin type. The result therefore
 * holds only real changes.
 */
package com.bridevan.orion.recolor.core;

import com.bridevan.orion.recolor.shape.ShapeAwareVariantResolver;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Resolves {@code (origin BlockType → target BlockType)} pairs into engine-ready replacement
 * mappings by delegating shape-aware resolution to {@link ShapeAwareVariantResolver}.
 */
@Singleton
public class RecolorMapBuilder {

  private final ShapeAwareVariantResolver resolver;
  private final RecolorExclusionRegistry exclusionRegistry;

  @Inject
  public RecolorMapBuilder(ShapeAwareVariantResolver resolver,
      RecolorExclusionRegistry exclusionRegistry) {
    this.resolver = resolver;
    this.exclusionRegistry = exclusionRegistry;
  }

  /**
   * Builds an immutable replacement map for {@code RecolorPattern} consumption.
   * The map is keyed by source {@link BlockType}. Identical resolved types are omitted.
   */
  public Map<BlockType, BlockType> build(Map<BlockType, BlockType> desiredTargets) {
    if (desiredTargets.isEmpty()) return Map.of();

    Map<BlockType, BlockType> resolved = new HashMap<>(desiredTargets.size() * 2);
    for (var entry : desiredTargets.entrySet()) {
      BlockType originalType = entry.getKey();
      BlockType targetMaterial = entry.getValue();

      resolveMapping(originalType, targetMaterial)
          .ifPresent(resolvedType -> resolved.put(originalType, resolvedType));
    }
    // Map.copyOf gives an unmodifiable result; the shared empty Map.of() is returned when every
    // pair was dropped.
    return resolved.isEmpty() ? Map.of() : Map.copyOf(resolved);
  }

  // --- Internal ---

  private Optional<BlockType> resolveMapping(BlockType originalType, BlockType targetMaterial) {
    if (!isEligible(originalType, targetMaterial)) {
      return Optional.empty();
    }

    // The resolver sees only the origin's default state, so the mapping is decided per type. For
    // example, a target whose resolved variant is the origin type itself is filtered out, and that
    // entry disappears.
    return this.resolver.resolve(originalType.getDefaultState(), targetMaterial)
        .filter(resolvedType -> resolvedType != originalType);
  }

  private boolean isEligible(BlockType originalType, BlockType targetMaterial) {
    if (originalType == null || targetMaterial == null) return false;
    return !this.exclusionRegistry.isExcluded(originalType)
        && !this.exclusionRegistry.isExcluded(targetMaterial);
  }
}
