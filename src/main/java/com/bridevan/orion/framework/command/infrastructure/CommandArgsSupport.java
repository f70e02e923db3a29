/*
 * Filters tab-completion candidates by the token typed so far.
 */
package com.bridevan.orion.framework.command.infrastructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the commands' tab completion.
 */
public final class CommandArgsSupport {

    private CommandArgsSupport() {
    }

    /** The options that start with the typed token, ignoring case; all of them for a null token. */
    public static List<String> filterSuggestions(Collection<String> options, String token) {
        List<String> result = new ArrayList<>();
        if (options == null) return result;
        // Both sides are lower-cased with Locale.ROOT, so matching does not depend on the server's
        // locale. For options ["Reload", "brushes"] and token "BR", only "brushes" is kept; an
        // empty or null token keeps all, and option order is preserved.
        String prefix = token == null ? "" : token.toLowerCase(Locale.ROOT);
        for (String option : options) {
            if (option != null && option.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                result.add(option);
            }
        }
        return result;
    }
}
