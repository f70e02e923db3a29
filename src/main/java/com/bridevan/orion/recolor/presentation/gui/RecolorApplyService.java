/*
 * Applies a block-type recolor to a player's WorldEdit region and reports the outcome in chat.
 * apply resolves the player's WorldEdit session on the calling thread, snapshots the requested
 * mapping and hands the rest to TaskRunner's async runner. executeRecolor then resolves the
 * mapping, runs a RecolorPattern through an edit session and reports either the changed-block
 * count or the error. Every message goes through dispatch, which is keyed by UUID, so the async
 * work never holds the Bukkit Player.
 */
package com.bridevan.orion.recolor.presentation.gui;

import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.framework.integration.worldedit.EditSessionRunner;
import com.bridevan.orion.framework.integration.worldedit.WorldEditSessionResolver;
import com.bridevan.orion.recolor.core.RecolorMapBuilder;
import com.bridevan.orion.recolor.core.RecolorPattern;
import com.bridevan.orion.recolor.shape.ShapeAwareStateTransferor;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

@Singleton
public class RecolorApplyService {

    private final RecolorMapBuilder mapBuilder;
    private final ShapeAwareStateTransferor transferor;
    private final TaskRunner taskRunner;
    private final WorldEditSessionResolver sessionResolver;
    private final EditSessionRunner editSessionRunner;

    @Inject
    public RecolorApplyService(RecolorMapBuilder mapBuilder,
                               ShapeAwareStateTransferor transferor,
                               TaskRunner taskRunner,
                               WorldEditSessionResolver sessionResolver,
                               EditSessionRunner editSessionRunner) {
        this.mapBuilder = mapBuilder;
        this.transferor = transferor;
        this.taskRunner = taskRunner;
        this.sessionResolver = sessionResolver;
        this.editSessionRunner = editSessionRunner;
    }

    /**
     * Returns at once, and the result arrives later as a chat message. If no WorldEdit session
     * resolves, only the error is sent and nothing is scheduled.
     */
    public void apply(Player player, Region region, Map<BlockType, BlockType> desiredTargets) {
        Optional<WorldEditSessionResolver.WeSession> weCtx = sessionResolver.resolve(player);
        if (weCtx.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No active WorldEdit session.");
            return;
        }

        UUID uuid = player.getUniqueId();
        // Captured before scheduling, so the reported time also includes the time the task waits
        // in the async queue.
        long startTime = System.currentTimeMillis();
        // Map.copyOf takes a snapshot, so GUI edits made after this call cannot change the running
        // job. It throws NullPointerException on null keys or values.
        Map<BlockType, BlockType> desiredSnapshot = Map.copyOf(desiredTargets);
        com.sk89q.worldedit.entity.Player wePlayer = weCtx.get().wePlayer();
        LocalSession localSession = weCtx.get().session();

        taskRunner.runAsync(() ->
                executeRecolor(uuid, wePlayer, localSession, region, desiredSnapshot, startTime));
    }

    private void executeRecolor(UUID uuid,
                                com.sk89q.worldedit.entity.Player wePlayer,
                                LocalSession localSession,
                                Region region,
                                Map<BlockType, BlockType> desiredTargets,
                                long startTime) {
        // The builder may drop pairs that have no match. An empty result means there is nothing to
        // do, so no edit session is opened.
        Map<BlockType, BlockType> resolvedMapping = mapBuilder.build(desiredTargets);
        if (resolvedMapping.isEmpty()) {
            dispatch(uuid, ChatColor.RED + "No shape-matching candidates found for the configured pairs.");
            return;
        }

        // Exceptions raised while opening the session, building the pattern or setting blocks all
        // end up in handleError.
        try {
            int changedBlocks = modifyBlocks(localSession, wePlayer, region, resolvedMapping);
            notifySuccess(uuid, changedBlocks, startTime);
        } catch (Exception e) {
            handleError(uuid, e);
        }
    }

    private int modifyBlocks(LocalSession localSession,
                             com.sk89q.worldedit.entity.Player wePlayer,
                             Region region,
                             Map<BlockType, BlockType> mapping) throws Exception {
        // The lambda's result, the changed-block count from setBlocks, is what withEditSession
        // hands back to executeRecolor.
        return editSessionRunner.withEditSession(localSession, wePlayer, editSession -> {
            RecolorPattern pattern = new RecolorPattern(editSession, mapping, transferor);
            return editSession.setBlocks(region, pattern);
        });
    }

    private void notifySuccess(UUID uuid, int changedBlocks, long startTime) {
        // For example, 1234 ms becomes 1.234, which prints as "1.23s". Locale.ROOT keeps the
        // decimal point regardless of the server locale.
        double elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
        String message = String.format(Locale.ROOT,
                "%sRecolor done: %d blocks changed (%.2fs).", ChatColor.GREEN, changedBlocks, elapsedSeconds);
        dispatch(uuid, message);
    }

    private void handleError(UUID uuid, Exception e) {
        // MaxChangedBlocksException gets fixed text, an IllegalStateException's own message is
        // shown without a prefix, and anything else is prefixed with "Recolor failed:".
        if (e instanceof MaxChangedBlocksException) {
            dispatch(uuid, ChatColor.RED + "Too many blocks changed, limit exceeded.");
        } else if (e instanceof IllegalStateException) {
            dispatch(uuid, ChatColor.RED + e.getMessage());
        } else {
            dispatch(uuid, ChatColor.RED + "Recolor failed: " + e.getMessage());
        }
    }

    /**
     * Passes the UUID rather than a Player to runSyncIfOnline, so the send happens through the
     * sync runner.
     */
    private void dispatch(UUID uuid, String message) {
        taskRunner.runSyncIfOnline(uuid, p -> p.sendMessage(message));
    }
}
