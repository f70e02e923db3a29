/*
 * Classifies a raw brush command into a ParsedCommand of source, type, alias and arguments. parse
 * trims and lower-cases the input, splits it on whitespace and picks a branch by the first word.
 * Standalone material, mask, size and range commands become FAWE modifications. EzEdits and Arceon
 * prefixes take their alias from the second word, and FAWE creation prefixes may put an extra
 * "brush" word before the alias. Aliases after a creation prefix are then typed as clear,
 * modification or creation. The prefix sets are immutable and shared, and isExternalCommandPrefix
 * tests the same four sets.
 */
package com.bridevan.orion.brush.fawe;

import com.bridevan.orion.framework.command.infrastructure.CommandLineFormat;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.Set;

@Singleton
public class ExternalCommandParser {

    /**
     * Matched against the lower-cased first word; each entry is a whole command, and all following
     * words become its arguments.
     */
    private static final Set<String> MODIFICATION_PREFIXES = Set.of(
            "/mat", "//mat", "/material", "//material",
            "/mask", "//mask", "/size", "//size", "/range", "//range");

    /**
     * Aliases that turn a creation-prefixed command into a modification instead of a new brush,
     * e.g. "/br mask stone".
     */
    private static final Set<String> MODIFICATION_ALIASES = Set.of(
            "mat", "material", "mask", "size", "range");

    private static final Set<String> EZEDITS_PREFIXES = Set.of(
            "/ezbr", "//ezbr", "/ezbrush", "//ezbrush");

    private static final Set<String> ARCEON_PREFIXES = Set.of(
            "/arcbrush", "//arcbrush", "/arc", "//arc", "/arceon", "//arceon");

    private static final Set<String> FAWE_CREATION_PREFIXES = Set.of(
            "/br", "//br", "/brush", "//brush", "/tool", "//tool");

    /**
     * Aliases that turn a creation-prefixed command into a clear, e.g. "//brush none".
     */
    private static final Set<String> CLEAR_ALIASES = Set.of("none", "clear", "off");

    @Inject
    public ExternalCommandParser() {
    }

    /**
     * Never returns null: blank input and unmatched prefixes both give ParsedCommand.UNKNOWN.
     */
    public ParsedCommand parse(String rawCommand) {
        if (rawCommand == null || rawCommand.isBlank()) {
            return ParsedCommand.UNKNOWN;
        }

        // Because of the lower-casing, every set lookup, returned alias and returned argument is
        // lower case, so argument text loses its original case.
        String normalized = rawCommand.trim().toLowerCase();
        String[] parts = normalized.split("\\s+");

        if (parts.length == 0) {
            return ParsedCommand.UNKNOWN;
        }

        String prefix = parts[0];
        if (MODIFICATION_PREFIXES.contains(prefix)) {
            return parseStandaloneModification(parts, prefix);
        }
        if (EZEDITS_PREFIXES.contains(prefix)) {
            return parseCreationCommand(parts, 1, ParsedCommand.CommandSource.EZEDITS);
        }
        if (ARCEON_PREFIXES.contains(prefix)) {
            return parseCreationCommand(parts, 1, ParsedCommand.CommandSource.ARCEON);
        }
        if (FAWE_CREATION_PREFIXES.contains(prefix)) {
            return parseFaweCreationCommand(parts);
        }

        return ParsedCommand.UNKNOWN;
    }

    private ParsedCommand parseStandaloneModification(String[] parts, String prefix) {
        // The alias is derived from the prefix through stripSlashes, and the source is reported as
        // FAWE for all of these commands.
        String alias = CommandLineFormat.stripSlashes(prefix);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        return new ParsedCommand(
                ParsedCommand.CommandSource.FAWE, ParsedCommand.CommandType.MODIFICATION, alias, args);
    }

    private ParsedCommand parseFaweCreationCommand(String[] parts) {
        int aliasIndex = resolveFaweAliasIndex(parts);
        return parseCreationCommand(parts, aliasIndex, ParsedCommand.CommandSource.FAWE);
    }

    private int resolveFaweAliasIndex(String[] parts) {
        // Handles "//br brush sphere 5" by skipping the second word, so the alias is "sphere";
        // with "//br sphere 5" the alias sits at index 1.
        if (parts.length > 1 && "brush".equals(parts[1])) {
            return 2;
        }
        return 1;
    }

    private ParsedCommand parseCreationCommand(String[] parts, int aliasIndex, ParsedCommand.CommandSource source) {
        // A prefix with no alias word, such as "/ezbr" alone, gives UNKNOWN rather than an empty
        // alias.
        if (parts.length <= aliasIndex) {
            return ParsedCommand.UNKNOWN;
        }

        String alias = parts[aliasIndex];
        // Arguments are every word after the alias; copyOfRange returns an empty array when the
        // alias is the last word.
        String[] args = Arrays.copyOfRange(parts, aliasIndex + 1, parts.length);

        ParsedCommand.CommandType type = resolveCreationCommandType(alias);
        return new ParsedCommand(source, type, alias, args);
    }

    private ParsedCommand.CommandType resolveCreationCommandType(String alias) {
        // Clear aliases are checked before modification aliases; every other alias, including
        // names no registry knows, counts as a creation.
        if (CLEAR_ALIASES.contains(alias)) {
            return ParsedCommand.CommandType.CLEAR;
        }
        if (MODIFICATION_ALIASES.contains(alias)) {
            return ParsedCommand.CommandType.MODIFICATION;
        }
        return ParsedCommand.CommandType.CREATION;
    }

    /**
     * Unlike parse, this lower-cases but does not trim or split, so it expects a single bare word
     * such as "//br".
     */
    public boolean isExternalCommandPrefix(String prefix) {
        if (prefix == null) {
            return false;
        }
        String p = prefix.toLowerCase();
        return MODIFICATION_PREFIXES.contains(p) ||
                EZEDITS_PREFIXES.contains(p) ||
                ARCEON_PREFIXES.contains(p) ||
                FAWE_CREATION_PREFIXES.contains(p);
    }
}
