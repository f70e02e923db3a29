/*
 * Runs the polygon fill command for a player who has a WorldEdit selection. process checks the
 * permission, resolves the player's WorldEdit session and its selected region, and parses the
 * arguments into polygon settings. It then runs the fill on the async executor inside an edit
 * session. The changed-block count or the failure is reported back through
 * taskRunner.runSyncIfOnline. Tab completion reuses the suggestions for the /set command, so
 * pattern arguments complete the same way they would there.
 */
package com.bridevan.orion.region.polygon;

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

@Singleton
public class PolygonCommand extends AbstractCommand {

    /**
     * These names are both the registered command labels returned by getCommands and the filter
     * used by tab completion. The label is lower-cased before lookup, so every entry must stay
     * lower case.
     */
    public static final List<String> ALIASES_POLYGON = List.of(
            "//polygon",
            "/polygon",
            "polygon",
            "//poly",
            "/poly",
            "poly"
    );
    /**
     * The same node guards both execution and tab completion.
     */
    private static final String PERMISSION = "1b1v.region.polygon";
    /**
     * Polygon arguments end in a block pattern, so suggestions are requested as if the player were
     * typing this command.
     */
    private static final String TEMPLATE_BLOCK_COMMAND = "/set";

    private final PolygonGenerationService genService;
    private final RegionParser argsParser;
    private final MessageManager messageManager;
    private final WorldEditSessionResolver sessionResolver;
    private final EditSessionRunner editSessionRunner;
    private final AsyncExecutor asyncExecutor;
    private final TaskRunner taskRunner;
    private final JavaPlugin plugin;

    @Inject
    public PolygonCommand(
            PolygonGenerationService genService,
            RegionParser argsParser,
            MessageManager messageManager,
            FaweSuggestionProvider faweSuggestionProvider,
            WorldEditSessionResolver sessionResolver,
            EditSessionRunner editSessionRunner,
            AsyncExecutor asyncExecutor,
            TaskRunner taskRunner,
            JavaPlugin plugin
    ) {
        // The base class keeps the provider, and delegateToFawe uses it to answer tab completion.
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
        String cmd = label.toLowerCase();

        // The match ignores case, so a label of "POLY" matches the "poly" entry.
        if (ALIASES_POLYGON.contains(cmd)) {
            // A player without the permission gets an empty list here, with no message.
            if (!player.hasPermission(getPermission())) return List.of();

            return delegateToFawe(player, args, TEMPLATE_BLOCK_COMMAND);
        }

        return List.of();
    }

    @Override
    public boolean process(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // checkPerm has already told the player why, so true only marks the command as handled.
        if (!checkPerm(player, PERMISSION)) return true;

        Optional<WorldEditSessionResolver.WeSession> weCtx = sessionResolver.resolve(player);

        if (weCtx.isEmpty()) {
            messageManager.send(player, OrionMessage.REGION_SEL_REQUIRED);
            return true;
        }

        WorldEditSessionResolver.WeSession ctx = weCtx.get();
        World selectionWorld = ctx.session().getSelectionWorld();
        // A session with no selection world is treated the same as having no session.
        if (selectionWorld == null) {
            messageManager.send(player, OrionMessage.REGION_SEL_REQUIRED);
            return true;
        }

        try {
            // getSelection throws IncompleteRegionException when the selection is not fully
            // defined, and parsePolygon can throw CommandException. Either one stops the command
            // before any generation is queued.
            Region region = ctx.session().getSelection(selectionWorld);
            RegionParser.PolygonSettings settings = argsParser.parsePolygon(player, args);
            applyGeneration(player, ctx, region, settings);
        } catch (IncompleteRegionException e) {
            messageManager.send(player, OrionMessage.REGION_SEL_REQUIRED);
        } catch (CommandException e) {
            handleError(player, e);
        }

        return true;
    }

    private void applyGeneration(Player player, WorldEditSessionResolver.WeSession ctx, Region region, RegionParser.PolygonSettings settings) {
        // fillPolygon runs on the async executor inside an edit session tied to the player's
        // session. The count it returns is the number of blocks whose setBlock reported a change.
        editSessionRunner.withEditSessionAsync(ctx.session(), ctx.wePlayer(), asyncExecutor.getExecutor(), editSession -> genService.fillPolygon(region, settings, editSession))
                .thenAccept(count -> taskRunner.runSyncIfOnline(player, p ->
                        messageManager.send(p, OrionMessage.REGION_COMPLETE, count)
                ))
                .exceptionally(ex -> {
                    // A failure in an earlier stage normally arrives wrapped, so its cause is
                    // logged and shown. The exception itself is used only when it has no cause.
                    Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                    plugin.getLogger().log(Level.WARNING, "1b1v: Polygon generation failed", cause);
                    taskRunner.runSyncIfOnline(player, p -> messageManager.send(p, OrionMessage.REGION_GEN_ERROR, cause.getMessage()));
                    // Returning null ends the chain normally once the failure has been logged and
                    // reported.
                    return null;
                });
    }

    @Override
    public @NotNull Collection<String> getCommands() {
        return ALIASES_POLYGON;
    }

    private void handleError(Player player, CommandException e) {
        // The exception supplies both the message key and its format arguments.
        messageManager.send(player, e.getOrionMessage(), (Object[]) e.getArgs());
    }

    /**
     * Returns false after sending the no-permission message, so callers only need to stop.
     */
    private boolean checkPerm(Player p, String perm) {
        if (!p.hasPermission(perm)) {
            messageManager.send(p, OrionMessage.CMD_NO_PERM);
            return false;
        }
        return true;
    }
}
