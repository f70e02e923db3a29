/*
 * Implements the centerver/cver command. After a permission check it resolves the player's
 * WorldEdit session, reads the current selection and parses a block pattern through RegionParser.
 * It then hands the column fill to CenterVerticalGenerationService inside an asynchronous edit
 * session. The block count or the failure is reported back to the player through MessageManager
 * via TaskRunner, and tab completion of the first argument reuses the block suggestions of the
 * /set command.
 */
package com.bridevan.orion.region.centervertical;

import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.exceptions.CommandException;
import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;
import com.bridevan.orion.framework.concurrent.AsyncExecutor;
import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.framework.integration.worldedit.EditSessionRunner;
import com.bridevan.orion.framework.integration.worldedit.WorldEditSessionResolver;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.bridevan.orion.region.RegionParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.regions.Region;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /centerver, /cver commands.
 * Fills a vertical column at the center of the selection.
 */
@Singleton
public class CenterVerticalCommand extends AbstractCommand {
    /**
     * Labels are matched after lowercasing, so each spelling with zero, one or two leading slashes
     * is listed; getCommands returns this same list.
     */
    public static final List<String> ALIASES = List.of(
            "//centerver", "/centerver", "centerver",
            "//cver", "/cver", "cver"
    );

    private static final String PERMISSION = "1b1v.region.centervertical";
    /**
     * Command whose argument suggestions are borrowed for tab completion, because both take a
     * block pattern as the first argument.
     */
    private static final String TEMPLATE_BLOCK_COMMAND = "/set";

    private final CenterVerticalGenerationService genService;
    private final RegionParser argsParser;
    private final MessageManager messageManager;
    private final WorldEditSessionResolver sessionResolver;
    private final EditSessionRunner editSessionRunner;
    private final AsyncExecutor asyncExecutor;
    private final TaskRunner taskRunner;

    @Inject
    public CenterVerticalCommand(
            CenterVerticalGenerationService genService,
            RegionParser argsParser,
            MessageManager messageManager,
            FaweSuggestionProvider faweSuggestionProvider,
            WorldEditSessionResolver sessionResolver,
            EditSessionRunner editSessionRunner,
            AsyncExecutor asyncExecutor,
            TaskRunner taskRunner
    ) {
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
    @NotNull
    public String getPermission() {
        return PERMISSION;
    }

    @Override
    @NotNull
    public List<String> onTabComplete(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // Lowercasing lets a label such as CVER match the lowercase alias list; an unknown label
        // falls through to an empty list.
        String cmd = label.toLowerCase();
        if (ALIASES.contains(cmd)) {
            if (!player.hasPermission(PERMISSION)) {
                return List.of();
            }
            // Only the first argument gets suggestions; once a second argument is being typed the
            // list is empty.
            if (args.length == 1) {
                return delegateToFawe(player, args, TEMPLATE_BLOCK_COMMAND);
            }
        }
        return List.of();
    }

    @Override
    public boolean process(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // Every path returns true; failures reach the player by message, not through the return
        // value.
        if (!checkPerm(player, PERMISSION)) return true;

        Optional<WorldEditSessionResolver.WeSession> weCtx = sessionResolver.resolve(player);
        if (weCtx.isEmpty()) {
            player.sendMessage("§c[1b1v] No active WorldEdit session.");
            return true;
        }

        WorldEditSessionResolver.WeSession ctx = weCtx.get();

        try {
            // The selection is read from the world the WorldEdit player is in, and before the
            // arguments are parsed, so a missing or incomplete selection is reported even when the
            // arguments are also invalid.
            Region region = ctx.session().getSelection(ctx.wePlayer().getWorld());
            RegionParser.CenterVerticalSettings settings = argsParser.parseCenterVertical(player, args);
            applyGeneration(player, ctx, region, settings);

        } catch (IncompleteRegionException e) {
            player.sendMessage("§c[1b1v] First, select a region (cuboid).");
        } catch (CommandException e) {
            handleError(player, e);
        }

        return true;
    }

    private void applyGeneration(
            Player player,
            WorldEditSessionResolver.WeSession ctx,
            Region region,
            RegionParser.CenterVerticalSettings settings
    ) {
        // The fill runs on the async executor inside an edit session supplied by
        // EditSessionRunner. process returns before any block is set, so the result reaches the
        // player only through the callbacks below.
        editSessionRunner.withEditSessionAsync(
                ctx.session(),
                ctx.wePlayer(),
                asyncExecutor.getExecutor(),
                editSession -> genService.fillColumn(
                        region,
                        settings.pattern(),
                        editSession
                )
        ).thenAccept(count -> taskRunner.runSyncIfOnline(player, p ->
                messageManager.send(p, OrionMessage.REGION_COMPLETE, count)
        )).exceptionally(ex -> {
            // A failure from an earlier stage reaches exceptionally wrapped by CompletableFuture,
            // so the wrapped cause is used for the message; a throwable with no cause is shown as
            // is.
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            taskRunner.runSyncIfOnline(player, p ->
                    messageManager.send(p, OrionMessage.REGION_GEN_ERROR, cause.getMessage())
            );
            // Returning null completes the chain normally once the error has been reported.
            return null;
        });
    }

    @Override
    @NotNull
    public Collection<String> getCommands() {
        return ALIASES;
    }

    private void handleError(Player player, CommandException e) {
        messageManager.send(player, e.getOrionMessage(), e.getArgs());
    }

    /**
     * Sends CMD_NO_PERM itself on denial, so callers only need to stop and return.
     */
    private boolean checkPerm(Player p, String perm) {
        if (!p.hasPermission(perm)) {
            messageManager.send(p, OrionMessage.CMD_NO_PERM);
            return false;
        }
        return true;
    }
}
