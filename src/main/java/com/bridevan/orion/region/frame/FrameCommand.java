/*
 * Implements the frame/fr command, which sets every block of the current WorldEdit selection that
 * lies on at least two of its bounding faces, that is, the edges of a box. process checks
 * permission, resolves the player's session and the world the selection was made in, parses the
 * pattern with RegionParser and passes the region to FrameGenerationService inside an asynchronous
 * edit session. The block count or the failure is sent back to the player through TaskRunner, and
 * failures are also written to the plugin logger.
 */
package com.bridevan.orion.region.frame;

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
import com.sk89q.worldedit.world.World;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /frame, /fr commands.
 * Fills region edges on 2+ axes.
 */
@Singleton
public class FrameCommand extends AbstractCommand {
    /**
     * Every slash form of each alias is listed because labels are compared after lowercasing;
     * getCommands returns this same list.
     */
    public static final List<String> ALIASES_FRAME = List.of(
            "//frame", "/frame", "frame",
            "//fr", "/fr", "fr"
    );

    private static final String PERMISSION = "1b1v.region.frame";
    private static final String TEMPLATE_BLOCK_COMMAND = "/set";

    private final FrameGenerationService genService;
    private final RegionParser argsParser;
    private final MessageManager messageManager;
    private final WorldEditSessionResolver sessionResolver;
    private final EditSessionRunner editSessionRunner;
    private final AsyncExecutor asyncExecutor;
    private final TaskRunner taskRunner;
    /**
     * Used only to log generation failures together with their stack trace.
     */
    private final JavaPlugin plugin;

    @Inject
    public FrameCommand(
            FrameGenerationService genService,
            RegionParser argsParser,
            MessageManager messageManager,
            FaweSuggestionProvider faweSuggestionProvider,
            WorldEditSessionResolver sessionResolver,
            EditSessionRunner editSessionRunner,
            AsyncExecutor asyncExecutor,
            TaskRunner taskRunner,
            JavaPlugin plugin
    ) {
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
    @NotNull
    public String getPermission() {
        return PERMISSION;
    }

    @Override
    @NotNull
    public List<String> onTabComplete(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        String cmd = label.toLowerCase();
        if (ALIASES_FRAME.contains(cmd)) {
            if (!player.hasPermission(PERMISSION)) {
                return List.of();
            }
            // Suggestions are delegated for every argument position, not only the first.
            return delegateToFawe(player, args, TEMPLATE_BLOCK_COMMAND);
        }
        return List.of();
    }

    @Override
    public boolean process(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // Every path returns true; errors are reported to the player by message, not by the return
        // value.
        if (!checkPerm(player, PERMISSION)) return true;

        Optional<WorldEditSessionResolver.WeSession> weCtx = sessionResolver.resolve(player);
        if (weCtx.isEmpty()) {
            messageManager.send(player, OrionMessage.REGION_SEL_REQUIRED);
            return true;
        }

        WorldEditSessionResolver.WeSession ctx = weCtx.get();

        // The selection is looked up in the world where it was made rather than the player's
        // current world. A null world means nothing is selected and is reported the same way as an
        // incomplete selection.
        World selectionWorld = ctx.session().getSelectionWorld();
        if (selectionWorld == null) {
            messageManager.send(player, OrionMessage.REGION_SEL_REQUIRED);
            return true;
        }

        try {
            // The selection is resolved before the arguments are parsed, so a missing selection is
            // reported first even when the pattern is also invalid.
            Region region = ctx.session().getSelection(selectionWorld);
            RegionParser.FrameSettings settings = argsParser.parseFrame(player, args);
            applyGeneration(player, ctx, region, settings);

        } catch (IncompleteRegionException e) {
            messageManager.send(player, OrionMessage.REGION_SEL_REQUIRED);
        } catch (CommandException e) {
            handleError(player, e);
        }

        return true;
    }

    private void applyGeneration(
            Player player,
            WorldEditSessionResolver.WeSession ctx,
            Region region,
            RegionParser.FrameSettings settings
    ) {
        // process returns as soon as this chain is set up; the frame is filled on the async
        // executor, and the count or error reaches the player only through the callbacks.
        editSessionRunner.withEditSessionAsync(
                ctx.session(),
                ctx.wePlayer(),
                asyncExecutor.getExecutor(),
                editSession -> genService.fillFrame(region, settings.pattern(), editSession)
        ).thenAccept(count -> taskRunner.runSyncIfOnline(player, p ->
                messageManager.send(p, OrionMessage.REGION_COMPLETE, count)
        )).exceptionally(ex -> {
            // Failures from the edit stage arrive wrapped by CompletableFuture, so the cause is
            // unwrapped for both the log entry and the player message.
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            plugin.getLogger().log(Level.WARNING, "1b1v: Frame generation failed", cause);
            taskRunner.runSyncIfOnline(player, p ->
                    messageManager.send(p, OrionMessage.REGION_GEN_ERROR, cause.getMessage())
            );
            // Returning null ends the chain normally after the error has been logged and sent.
            return null;
        });
    }

    @Override
    @NotNull
    public Collection<String> getCommands() {
        return ALIASES_FRAME;
    }

    private void handleError(Player player, CommandException e) {
        messageManager.send(player, e.getOrionMessage(), e.getArgs());
    }

    private boolean checkPerm(Player p, String perm) {
        if (!p.hasPermission(perm)) {
            messageManager.send(p, OrionMessage.CMD_NO_PERM);
            return false;
        }
        return true;
    }
}
