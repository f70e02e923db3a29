package com.bridevan.orion.curve.data;

import com.sk89q.worldedit.function.pattern.Pattern;

/**
 * Parsed arguments for the liana command.
 *
 * @param stemLength maximum vine hang length in blocks
 * @param lianaCount number of vine rows to generate
 */
public record LianaCommandArgs(
        Pattern pattern,
        Pattern stemPattern,
        Pattern tipPattern,
        double sag,
        int stemLength,
        int lianaCount
) {}
