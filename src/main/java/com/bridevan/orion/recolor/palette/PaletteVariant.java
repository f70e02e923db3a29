package com.bridevan.orion.recolor.palette;

import com.sk89q.worldedit.world.block.BlockType;

import java.util.Map;

/**
 * A named harmony scheme paired with its resolved per-group target assignments.
 *
 * <p>The {@link #desiredTargets()} map is produced by {@link PaletteVariantGenerator}.
 * Each entry maps a member block type in the selection to a chosen target block type.
 *
 * @param schemeName human-readable name of the scheme, e.g. "Triadic (+)"
 * @param desiredTargets resolved per-block-type target assignments for this scheme
 */
public record PaletteVariant(
    String schemeName,
    Map<BlockType, BlockType> desiredTargets
) {}
