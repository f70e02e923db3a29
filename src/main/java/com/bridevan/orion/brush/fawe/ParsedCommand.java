package com.bridevan.orion.brush.fawe;

import java.util.Arrays;

/**
 * Represents a parsed command from external FAWE-compatible sources.
 * Encapsulates the source, type, and components of a command.
 *
 * @param source the command source (FAWE, ARCEON, EZEDITS)
 * @param type   the command type (CREATION, MODIFICATION, CLEAR)
 * @param alias  the brush/tool alias
 * @param args   the command arguments
 */
public record ParsedCommand(
        CommandSource source,
        CommandType type,
        String alias,
        String[] args
) {
    /**
     * Source of the command (which plugin/mod sent it).
     */
    public enum CommandSource {
        FAWE,
        ARCEON,
        EZEDITS,
        UNKNOWN
    }

    /**
     * Type of command (what action it performs).
     */
    public enum CommandType {
        CREATION, // Creating a new brush/tool
        MODIFICATION, // Modifying an existing brush/tool
        CLEAR, // Remove brush settings
        /**
         * Commands of this type are dropped by NativeCaptureService before any capture is
         * scheduled.
         */
        UNKNOWN
    }

    // Safe constant for invalid parses
    public static final ParsedCommand UNKNOWN = new ParsedCommand(
            CommandSource.UNKNOWN, CommandType.UNKNOWN, "", new String[0]
    );

    /**
     * A null args array becomes an empty one, so callers can read args.length without a null
     * check. The other components are kept as given.
     */
    public ParsedCommand {
        // Enforce non-null args in constructor
        if (args == null) {
            args = new String[0];
        }
    }

    @Override
    public String toString() {
        // Overridden because the default record output shows the array's identity rather than its
        // contents.
        return "ParsedCommand{" +
                "source=" + source +
                ", type=" + type +
                ", alias='" + alias + '\'' +
                ", args=" + Arrays.toString(args) +
                '}';
    }
}
