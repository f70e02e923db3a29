/*
 * Turns command arguments into settings records for the frame, polygon and center-vertical
 * commands. In every case the first positional argument is parsed as a block pattern by the FAWE
 * parser service, and diamond_block is used when it is missing. For the polygon command, hollow is
 * set by -h or -hand anywhere in the arguments. The vertex count comes from the second non-flag
 * argument.
 */
package com.bridevan.orion.region;

import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.framework.command.exceptions.CommandException;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.function.pattern.Pattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

@Singleton
public class RegionParser {

    private final FaweParserService faweParserService;

    @Inject
    public RegionParser(FaweParserService faweParserService) {
        this.faweParserService = faweParserService;
    }

    public record FrameSettings(Pattern pattern) {
    }

    public record PolygonSettings(Pattern pattern, int vertices, boolean hollow) {
    }

    public record CenterVerticalSettings(Pattern pattern) {
    }

    public FrameSettings parseFrame(Player player, String[] args) {
        // Only the first argument is read, and any further arguments are ignored.
        String matArg = args.length > 0 ? args[0] : "diamond_block";
        Pattern pattern = faweParserService.parsePattern(player, matArg);
        return new FrameSettings(pattern);
    }

    public PolygonSettings parsePolygon(Player player, String[] args) {
        // Arguments are lowercased before matching, so -H and -HAND also count, at any position.
        boolean hollow = hasFlag(args, "-h", "-hand");
        // Flags are removed before positional reading, so "-h stone 6" yields material stone and 6
        // vertices.
        List<String> cleanArgs = removeFlags(args, "-h", "-hand");
        String matArg = !cleanArgs.isEmpty() ? cleanArgs.get(0) : "diamond_block";
        Pattern pattern = faweParserService.parsePattern(player, matArg);
        int vertices = parseVertices(cleanArgs);
        return new PolygonSettings(pattern, vertices, hollow);
    }

    public CenterVerticalSettings parseCenterVertical(Player player, String[] args) {
        String patternArg = args.length > 0 ? args[0] : "diamond_block";
        Pattern pattern = faweParserService.parsePattern(player, patternArg);
        return new CenterVerticalSettings(pattern);
    }

    private boolean hasFlag(String[] args, String... flags) {
        List<String> flagList = Arrays.asList(flags);
        for (String arg : args) {
            if (flagList.contains(arg.toLowerCase())) return true;
        }
        return false;
    }

    private List<String> removeFlags(String[] args, String... flags) {
        List<String> flagList = Arrays.asList(flags);
        List<String> cleanArgs = new ArrayList<>();
        for (String arg : args) {
            if (!flagList.contains(arg.toLowerCase())) cleanArgs.add(arg);
        }
        return cleanArgs;
    }

    private int parseVertices(List<String> cleanArgs) {
        // With no second argument the count defaults to 8.
        if (cleanArgs.size() <= 1) return 8;
        try {
            int n = Integer.parseInt(cleanArgs.get(1));
            // The count is clamped to 3..128. For example, 2 becomes 3, 500 becomes 128 and 12
            // stays 12.
            return Math.max(3, Math.min(n, 128));
        } catch (NumberFormatException e) {
            // Non-numeric input such as "six" is reported with the offending text rather than
            // being replaced by the default.
            throw new CommandException(OrionMessage.CMD_INVALID_NUMBER, cleanArgs.get(1));
        }
    }
}
