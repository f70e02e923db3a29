package com.bridevan.orion.recolor.palette;

import com.bridevan.orion.mapping.visual.HslColor;
import com.bridevan.orion.mapping.visual.LabColor;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.Set;

/**
 * A cluster of block types whose visual profiles are perceptually similar.
 *
 * <p>Groups are produced by {@link DominantColorExtractor} from a weighted block
 * inventory and later consumed by {@link PaletteVariantGenerator} and
 * {@link PaletteHarmonyApplier} to produce harmonic target assignments.
 *
 * @param representativeColor CIELAB colour of the group's representative block
 * @param representativeHsl HSL colour of the group's representative block
 * @param representativeBlockType representative block type of the heaviest bundle in the group
 * @param blockCount total adjusted block count attributed to the group
 * @param weightFraction {@code blockCount} divided by the total weight of all eligible blocks
 * @param memberBlockTypes all block types that belong to the group
 */
public record DominantColorGroup(
    LabColor representativeColor,
    HslColor representativeHsl,
    BlockType representativeBlockType,
    long blockCount,
    double weightFraction,
    Set<BlockType> memberBlockTypes
) {}
