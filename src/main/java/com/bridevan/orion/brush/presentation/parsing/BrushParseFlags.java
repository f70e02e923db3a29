package com.bridevan.orion.brush.presentation.parsing;

import com.bridevan.orion.brush.data.enums.BrushRotationMode;

import java.util.List;

/**
 * Contains the parsed flags from brush definition arguments.
 */
public record BrushParseFlags(
        BrushRotationMode rotationMode,
        boolean zOnlyAir,
        Integer rollOffsetDeg,
        boolean ignoreAirCopy,
        List<String> rawIgnoreMaterials,
        boolean ignoreWhitelist,
        Integer smearDepth,
        Integer smearHeight,
        Integer smearHeightPercent,
        Integer smoothIterations,
        boolean localSmear,
        Double scale,
        Integer scaleSmoothIterations
) {
}
