package com.bridevan.orion.framework.command.infrastructure;

/**
 * Pure command-line wire-format utilities.
 *
 * <p>No infrastructure dependencies (Piston, WorldEdit, Guice).
 */
public class CommandLineFormat {

    public static String stripSlashes(String rawCommand) {
        if (rawCommand == null) return null;
        // Removes any number of leading slashes and nothing else: "//set" gives "set", and "a/b"
        // is unchanged.
        return rawCommand.replaceAll("^/+", "");
    }

    public static String cleanAlias(String rawCommand) {
        if (rawCommand == null) return null;
        return stripSlashes(rawCommand).toLowerCase();
    }

    public static String formatForPiston(String rawCommand) {
        if (rawCommand == null) return null;
        String stripped = stripSlashes(rawCommand);
        // Always yields exactly one leading slash: "//set" and "set" both give "/set".
        return "/" + stripped;
    }

    /**
     * Returns the label portion of a command line — everything before the first space.
     * A message with no space is returned unchanged.
     */
    public static String extractLabel(String message) {
        // Null gives "" rather than null, unlike the slash helpers above.
        if (message == null) return "";
        int spaceIdx = message.indexOf(' ');
        return spaceIdx == -1 ? message : message.substring(0, spaceIdx);
    }

    /**
     * Returns the args portion of a command line — the substring after the first
     * space, or an empty string when the message has no space.
     */
    public static String extractArgsLine(String message) {
        if (message == null) return "";
        int spaceIdx = message.indexOf(' ');
        return spaceIdx == -1 ? "" : message.substring(spaceIdx + 1);
    }

    /**
     * Returns the args tokens of a command line, split by single space.
     *
     * <p>Behaviour by {@code preserveTrailingEmpty}:
     * <ul>
     *   <li>{@code false} — {@code "set "} → {@code ["set"]}</li>
     *   <li>{@code true} — {@code "set "} → {@code ["set", ""]}</li>
     * </ul>
     */
    public static String[] extractArgs(String message, boolean preserveTrailingEmpty) {
        if (message == null) return new String[0];
        int spaceIdx = message.indexOf(' ');
        // A message with no space has no args, even when trailing empties are kept.
        if (spaceIdx == -1) return new String[0];
        String argsLine = message.substring(spaceIdx + 1);
        // A limit of -1 keeps trailing empty tokens and 0 drops them. Doubled spaces give inner
        // empty tokens in both modes: "set  a" gives ["", "a"].
        return argsLine.split(" ", preserveTrailingEmpty ? -1 : 0);
    }

    /** True for a single leading slash, false for a double slash. */
    public static boolean isSingleSlash(String rawCommand) {
        if (rawCommand == null) return false;
        // A lone "/" counts as a single slash.
        return rawCommand.startsWith("/") && !rawCommand.startsWith("//");
    }
}
