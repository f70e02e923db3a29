/*
 * Handles the platform and plat commands. After a permission check and a WorldEdit session lookup,
 * it parses an optional pattern and radius and takes the block under the player's feet as the
 * centre. It then runs PlatformGenerationService on an async executor through an edit session.
 * Completion and errors are reported on the main thread only while the player is online. Unlike
 * the onion command it needs no selection, and its async failure path does not log.
 */
package com.bridevan.orion.generation.platform;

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
import com.sk89q.worldedit.math.BlockVector3;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Command for generating a platform centered on the block below the player.
 * Aliases: platform, plat
 */
@Singleton
public class PlatformCommand extends AbstractCommand {

    /**
     * Each name appears with zero, one and two leading slashes, and onTabComplete lowercases the
     * label before matching against this list.
     */
    public static final List<String> ALIASES_PLATFORM = List.of(
            "//platform", "/platform", "platform",
            "//plat", "/plat", "plat");

    private static final String PERMISSION = "1b1v.generation.platform";
    /**
     * Command name passed to delegateToFawe for first-argument completion, so suggestions follow
     * that command's argument.
     */
    private static final String TEMPLATE_BLOCK_COMMAND = "/set";

    private final PlatformGenerationService genService;
    private final GenerationParser argsParser;
    private final MessageManager messageManager;
    private final WorldEditSessionResolver sessionResolver;
    private final EditSessionRunner editSessionRunner;
    private final AsyncExecutor asyncExecutor;
    private final TaskRunner taskRunner;

    @Inject
    public PlatformCommand(PlatformGenerationService genService,
            GenerationParser argsParser,
            MessageManager messageManager,
            FaweSuggestionProvider faweSuggestionProvider,
            WorldEditSessionResolver sessionResolver,
            EditSessionRunner editSessionRunner,
            AsyncExecutor asyncExecutor,
            TaskRunner taskRunner) {
        super(faweSuggestionProvider);
        this.genService = genService;
        this.argsParser = argsParser;
        this.messageManager = messageManager;
        this.sessionResolver = sessionResolver;
        this.editSessionRunner = editSessionRunner;
        this.asyncExecutor = asyncExecutor;
        this.taskRunner = taskRunner;
    }

    @Override
    public @NotNull String getPermission() {
        return PERMISSION;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        String cmd = label.toLowerCase();
        if (ALIASES_PLATFORM.contains(cmd)) {
            if (!player.hasPermission(PERMISSION))
                return List.of();
            // Only the first argument is completed, always as a pattern, even though parsePlatform
            // may read a lone argument as a radius.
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

        Optional<WorldEditSessionResolver.WeSession> weCtx = sessionResolver.resolve(player);
        // Unlike the other failures in this class, this message is a fixed string rather than an
        // OrionMessage key.
        if (weCtx.isEmpty()) {
            player.sendMessage("§c[1b1v] No active WorldEdit session.");
            return true;
        }

        WorldEditSessionResolver.WeSession ctx = weCtx.get();
        try {
            // Parsing comes first, so an invalid radius throws CommandException and stops the
            // command before the position is read or any edit starts.
            GenerationParser.PlatformSettings settings = argsParser.parsePlatform(player, args);
            BlockVector3 center = extractPlatformCenter(player);
            applyGeneration(player, ctx, center, settings);
        } catch (CommandException e) {
            handleError(player, e);
        }

        return true;
    }

    /**
     * Takes the player's block position one block lower, so a player standing at Y 64 gets a
     * platform centred at Y 63, the block beneath them.
     */
    private BlockVector3 extractPlatformCenter(Player player) {
        Location loc = player.getLocation();
        return BlockVector3.at(loc.getBlockX(), loc.getBlockY() - 1, loc.getBlockZ());
    }

    /**
     * The centre, radius and pattern are captured by the lambda and used on the executor thread
     * after process has returned.
     */
    private void applyGeneration(Player player, WorldEditSessionResolver.WeSession ctx, BlockVector3 center,
            GenerationParser.PlatformSettings settings) {
        // The count returned by fillPlatform becomes the future's value and is sent as
        // REGION_COMPLETE once the edit finishes.
        editSessionRunner.withEditSessionAsync(
                ctx.session(),
                ctx.wePlayer(),
                asyncExecutor.getExecutor(),
                editSession -> genService.fillPlatform(center, settings.radius(), settings.pattern(), editSession))
                .thenAccept(count -> taskRunner.runSyncIfOnline(player, p -> messageManager.send(p,
                        OrionMessage.REGION_COMPLETE, count)))
                .exceptionally(ex -> {
                    // The wrapped cause is unwrapped so the player sees the underlying error text
                    // rather than the wrapper's.
                    Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                    taskRunner.runSyncIfOnline(player, p -> messageManager.send(p, OrionMessage.REGION_GEN_ERROR,
                            cause.getMessage()));
                    // Returning null ends the chain normally, and this failure path sends the
                    // player a message without writing anything to the log.
                    return null;
                });
    }

    @Override
    public @NotNull Collection<String> getCommands() {
        return ALIASES_PLATFORM;
    }

    /**
     * Sends the message key and arguments carried by the exception, such as CMD_INVALID_NUMBER
     * with the bad radius text.
     */
    private void handleError(Player player, CommandException e) {
        messageManager.send(player, e.getOrionMessage(), e.getArgs());
    }

    /**
     * Returns false after sending CMD_NO_PERM, and process then returns true without doing
     * anything else.
     */
    private boolean checkPerm(Player p, String perm) {
        if (!p.hasPermission(perm)) {
            messageManager.send(p, OrionMessage.CMD_NO_PERM);
            return false;
        }
        return true;
    }
}
