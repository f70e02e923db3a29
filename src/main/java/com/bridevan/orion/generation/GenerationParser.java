/*
 * Turns raw command arguments into settings records for the platform and onion commands. Pattern
 * text is resolved through FaweParserService with the player as context. A bad number is raised as
 * CommandException, which the calling command catches and reports to the player.
 */
package com.bridevan.orion.generation;

import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.framework.command.exceptions.CommandException;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.function.pattern.Pattern;

import org.bukkit.entity.Player;

/**
 * Centralized parser for shared /platform and /onion argument formats.
 */
@Singleton
public class GenerationParser {

    public record PlatformSettings(Pattern pattern, int radius) {
    }

    public record OnionSettings(Pattern pattern) {
    }

    private final FaweParserService faweParserService;

    @Inject
    public GenerationParser(FaweParserService faweParserService) {
        this.faweParserService = faweParserService;
    }

    public PlatformSettings parsePlatform(Player player, String[] args) {
        String patternArg = "white_stained_glass";
        int radius = 100;

        // A single argument is read as a radius if it parses as an integer and as a pattern
        // otherwise: ["50"] gives white_stained_glass at 50, and ["stone"] gives stone at 100.
        // With two or more arguments the second must be a number, and any further arguments are
        // ignored.
        if (args.length == 1) {
            try {
                radius = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                patternArg = args[0];
            }
        } else if (args.length >= 2) {
            patternArg = args[0];
            try {
                radius = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                throw new CommandException(OrionMessage.CMD_INVALID_NUMBER, args[1]);
            }
        }

        // Zero and negative radii are clamped, so the returned radius is always at least 1; for
        // example, "-5" becomes 1.
        if (radius < 1) {
            radius = 1;
        }

        // The pattern is parsed only after the radius checks, so an invalid number is reported
        // before the pattern text is ever validated.
        Pattern pattern = faweParserService.parsePattern(player, patternArg);
        return new PlatformSettings(pattern, radius);
    }

    public OnionSettings parseOnion(Player player, String[] args) {
        String patternArg = args.length > 0 ? args[0] : "lapis_block";
        Pattern pattern = faweParserService.parsePattern(player, patternArg);
        return new OnionSettings(pattern);
    }
}
