package com.bridevan.orion.framework.command;

import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Base for processors whose tab completion can come from the FAWE suggestion provider; subclasses
 * still supply process and getCommands.
 */
public abstract class AbstractCommand implements CommandProcessor {

    protected final FaweSuggestionProvider faweService;

    protected AbstractCommand(FaweSuggestionProvider faweService) {
        this.faweService = faweService;
    }

    /**
     * Delegates tab completion to the FAWE suggestion provider
     * using the given command template.
     */
    protected List<String> delegateToFawe(Player player, String[] args, String template) {
        return faweService.getFaweSuggestions(player, args, template);
    }
}
