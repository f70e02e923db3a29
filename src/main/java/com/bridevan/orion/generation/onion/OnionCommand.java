/*
 * Handles the onion command. It checks permission, resolves the player's WorldEdit session and
 * current selection, parses an optional pattern, then hands the fill to OnionGenerationService on
 * an async executor through an edit session. The resulting future reports the block count or the
 * error on the main thread, but only while the player is still online. Every failure before the
 * async step ends with a message to the player and still returns true, so the command always
 * counts as handled.
 */
package com.bridevan.orion.generation.onion;

import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.exceptions.CommandException;
import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;
import com.bridevan.orion.framework.concurrent.AsyncExecutor;
import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.framework.integration.worldedit.EditSessionRunner;
import com.bridevan.orion.framework.integration.worldedit.WorldEditSessionResolver;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.bridevan.orion.generation.GenerationParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Command for generating an onion shape in a WorldEdit region.
 * Aliases: onion
 */
@Singleton
public class OnionCommand extends AbstractCommand {

    /**
     * onTabComplete lowercases the label and compares it against this list, and getCommands
     * returns the list as the registered names.
     */
    public static final List<String> ALIASES_ONION = List.of("//onion", "/onion", "onion");
    private static final String PERMISSION = "1b1v.generation.onion";
    /**
     * Command name handed to delegateToFawe when completing the first argument, so pattern
     * suggestions follow that command's argument.
     */
    private static final String TEMPLATE_BLOCK_COMMAND = "/set";

    private final OnionGenerationService genService;
    private final GenerationParser argsParser;
    private final MessageManager messageManager;
    private final WorldEditSessionResolver sessionResolver;
    private final EditSessionRunner editSessionRunner;
    private final AsyncExecutor asyncExecutor;
    private final TaskRunner taskRunner;
    private final JavaPlugin plugin;

    @Inject
    public OnionCommand(OnionGenerationService genService,
            GenerationParser argsParser,
            MessageManager messageManager,
            FaweSuggestionProvider faweSuggestionProvider,
            WorldEditSessionResolver sessionResolver,
            EditSessionRunner editSessionRunner,
            AsyncExecutor asyncExecutor,
            TaskRunner taskRunner,
            JavaPlugin plugin) {
        super(faweSuggestionProvider);
        this.genService = genService;
        this.argsParser = argsParser;
        this.messageManager = messageManager;
        this.sessionResolver = sessionResolver;
        this.editSessionRunner = editSessionRunner;
        this.asyncExecutor = asyncExecutor;
        this.taskRunner = taskRunner;
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getPermission() {
        return PERMISSION;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // Only the first argument, the pattern, gets suggestions, and players without the
        // permission get none.
        String cmd = label.toLowerCase();
        if (ALIASES_ONION.contains(cmd)) {
            if (!player.hasPermission(PERMISSION))
                return List.of();
            if (args.length == 1) {
                return delegateToFawe(player, args, TEMPLATE_BLOCK_COMMAND);
            }
        }
        return List.of();
    }

    @Override
    public boolean process(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        if (!checkPerm(player, PERMISSION))
            return true;

        // A missing session and a missing selection world both send REGION_SEL_REQUIRED, the same
        // message used for an incomplete selection below.
        Optional<WorldEditSessionResolver.WeSession> weCtx = sessionResolver.resolve(player);
        if (weCtx.isEmpty()) {
            messageManager.send(player, OrionMessage.REGION_SEL_REQUIRED);
            return true;
        }

        WorldEditSessionResolver.WeSession ctx = weCtx.get();
        World selectionWorld = ctx.session().getSelectionWorld();
        if (selectionWorld == null) {
            messageManager.send(player, OrionMessage.REGION_SEL_REQUIRED);
            return true;
        }

        try {
            // getSelection throws IncompleteRegionException when the selection is not fully
            // defined.
            Region region = ctx.session().getSelection(selectionWorld);
            // The region is read before the arguments are parsed, so an incomplete selection is
            // reported in preference to a bad pattern.
            GenerationParser.OnionSettings settings = argsParser.parseOnion(player, args);
            applyGeneration(player, ctx, region, settings);
        } catch (IncompleteRegionException e) {
            messageManager.send(player, OrionMessage.REGION_SEL_REQUIRED);
        } catch (CommandException e) {
            handleError(player, e);
        }

        return true;
    }

    /**
     * The region and settings are captured by the lambda and read on the executor thread, and
     * process has already returned before any block is set.
     */
    private void applyGeneration(Player player, WorldEditSessionResolver.WeSession ctx, Region region,
            GenerationParser.OnionSettings settings) {
        // The lambda's return value, the number of blocks fillOnion changed, becomes the future's
        // result. The next stage sends it as REGION_COMPLETE on the main thread when the player is
        // online.
        editSessionRunner.withEditSessionAsync(
                ctx.session(),
                ctx.wePlayer(),
                asyncExecutor.getExecutor(),
                editSession -> genService.fillOnion(region, settings.pattern(), editSession))
                .thenAccept(count -> taskRunner.runSyncIfOnline(player, p -> messageManager.send(p,
                        OrionMessage.REGION_COMPLETE, count)))
                .exceptionally(ex -> {
                    // Failures arriving here are often wrapped, for example in a
                    // CompletionException, so the inner cause is used for the log and the message
                    // text. If there is no inner cause, the wrapper itself is used.
                    Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                    plugin.getLogger().log(Level.WARNING, "1b1v: Onion generation failed", cause);
                    taskRunner.runSyncIfOnline(player, p -> messageManager.send(p, OrionMessage.REGION_GEN_ERROR,
                            cause.getMessage()));
                    // Returning null completes the chain normally, so the failure goes no further
                    // once it has been logged and reported.
                    return null;
                });
    }

    @Override
    public @NotNull Collection<String> getCommands() {
        return ALIASES_ONION;
    }

    /**
     * Sends the message key and arguments carried by the exception, for example CMD_INVALID_NUMBER
     * with the offending text.
     */
    private void handleError(Player player, CommandException e) {
        messageManager.send(player, e.getOrionMessage(), e.getArgs());
    }

    /**
     * Returns false after telling the player, and process then stops but still returns true.
     */
    private boolean checkPerm(Player p, String perm) {
        if (!p.hasPermission(perm)) {
            messageManager.send(p, OrionMessage.CMD_NO_PERM);
            return false;
        }
        return true;
    }
}
