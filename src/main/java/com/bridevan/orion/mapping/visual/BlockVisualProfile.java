package com.bridevan.orion.mapping.visual;

import com.sk89q.worldedit.world.block.BlockType;

/**
 * One block type's visual representation for color-matching: its RGB color,
 * the same color reprojected into other color spaces ({@code labColor} and
 * {@code hslColor}), the dataset-shipped noise score, and whether this block
 * type is excluded from nearest-color placement (with the reason why).
 */
public record BlockVisualProfile(
        BlockType blockType,
        RgbColor rgbColor,
        LabColor labColor,
        HslColor hslColor,
        double noiseScore,
        boolean excluded,
        VisualExclusionReason exclusionReason) {

    /**
     * Rejects the two invariant-violating combinations in one place, so no
     * caller can construct an internally contradictory profile: an excluded
     * profile needs a reason, a non-excluded one must have none.
     */
    public BlockVisualProfile {
        if (excluded && exclusionReason == null) {
            throw new IllegalArgumentException(
                    "excluded=true requires a non-null exclusionReason for blockType=" + blockType);
        }
        if (!excluded && exclusionReason != null) {
            throw new IllegalArgumentException(
                    "excluded=false requires exclusionReason=null for blockType=" + blockType);
        }
    }

    /**
     * Convenience constructor-style factory that derives {@code labColor} and
     * {@code hslColor} from {@code rgbColor} via
     * {@link ColorSpaceConverter}, so loader code doesn't hand-compute the
     * projections.
     */
    public static BlockVisualProfile of(
            BlockType blockType,
            RgbColor rgbColor,
            double noiseScore,
            boolean excluded,
            VisualExclusionReason exclusionReason) {
        // Lab and HSL are derived here. The canonical constructor checks only the exclusion pair,
        // so it accepts colors that do not match rgbColor.
        LabColor labColor = ColorSpaceConverter.rgbToLab(rgbColor);
        HslColor hslColor = ColorSpaceConverter.rgbToHsl(rgbColor);
        // The compact constructor still runs, so an inconsistent excluded/reason pair throws
        // IllegalArgumentException.
        return new BlockVisualProfile(
                blockType, rgbColor, labColor, hslColor, noiseScore, excluded, exclusionReason);
    }
}
