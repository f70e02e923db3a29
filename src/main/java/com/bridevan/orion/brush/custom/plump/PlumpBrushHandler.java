/*
 * Applies the plump brush when FAWE calls back on a build. It finds the player's PlumpBrushState
 * for the held item and checks permission, then sets the state's mask on the edit session. It then
 * hands the session, target, state and FAWE pattern to PlumpGenerator. Left clicks with an active
 * plump tool are cancelled so the plain Bukkit interaction does nothing, while right clicks pass
 * through. The pattern and size in the state are saved before generation and restored afterwards,
 * even when generation throws.
 */
package com.bridevan.orion.brush.custom.plump;

import com.bridevan.orion.brush.custom.plump.data.PlumpBrushState;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.handler.BaseBrushHandler;
import com.bridevan.orion.brush.procedural.generator.PlumpGenerator;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.google.inject.Inject;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runtime handler that applies the plump brush when a FAWE build click is triggered.
 *
 * <p>Operates under FAWE context; runs the plump generator at the target location.
 */
public class PlumpBrushHandler extends BaseBrushHandler {

    private final PlumpGenerator plumpGenerator;
    /**
     * Turns the state's mask string into a WorldEdit Mask for the current player.
     */
    private final FaweParserService parserService;

    /**
     * Creates a plump brush handler.
     *
     * @param plugin parent plugin instance
     * @param stateManager manager for per-player brush state
     * @param plumpGenerator plump generator
     * @param messageManager message dispatcher
     * @param parserService service for parsing mask strings into FAWE masks
     */
    @Inject
    public PlumpBrushHandler(
            JavaPlugin plugin,
            BrushStateManager stateManager,
            PlumpGenerator plumpGenerator,
            MessageManager messageManager,
            FaweParserService parserService
    ) {
        // The base class holds plugin and stateManager, used below for logging and state lookup.
        super(plugin, stateManager, messageManager);
        this.plumpGenerator = plumpGenerator;
        this.parserService = parserService;
    }

    /**
     * Returns whether {@code player} is currently using the plump brush on {@code tool}.
     *
     * @param player the player
     * @param tool the held material
     * @return {@code true} if the active brush state is {@link PlumpBrushState}
     */
    @Override
    public boolean isActive(Player player, Material tool) {
        // Only the state resolved as active for this tool counts. A plump state kept for another
        // tool, or a different active brush type, gives false.
        return stateManager.resolveActiveState(player, tool) instanceof PlumpBrushState;
    }

    /**
     * Intercepts left-click while plump is active, cancelling the event.
     *
     * @param player the player who triggered the event
     * @param event the interact event
     * @return {@code true} if the event was handled; {@code false} otherwise
     */
    @Override
    public boolean onLeftClick(Player player, PlayerInteractEvent event) {
        // The tool is read from the main hand at click time, so holding another item leaves the
        // event alone.
        if (isActive(player, player.getInventory().getItemInMainHand().getType())) {
            // Cancelling suppresses the normal click; the brush itself is applied through
            // onFaweBuild.
            event.setCancelled(true);
            return true;
        }
        return false;
    }

    /**
     * Right-click is not handled by this brush.
     *
     * @param player the player who triggered the event
     * @param event the interact event
     * @return {@code false} — this handler only intercepts left-click
     */
    @Override
    public boolean onRightClick(Player player, PlayerInteractEvent event) {
        // Returning false lets other handlers process right clicks.
        return false;
    }

    /**
     * FAWE hook invoked by {@link com.bridevan.orion.brush.handler.BrushHandler#onFaweBuild}.
     *
     * <p>Applies the state's mask to the session, delegates to {@link PlumpGenerator#generateDirect},
     * then restores the state's original size and pattern.
     *
     * @param player the player owning the brush
     * @param session the FAWE edit session to place the blocks into
     * @param target the target location
     * @param pattern the FAWE pattern (from FAWE build params)
     * @param size the requested brush size (ignored; uses player state size)
     */
    @Override
    public void onFaweBuild(Player player, EditSession session, BlockVector3 target, Pattern pattern, double size) {
        // The state is looked up from the main-hand item at build time, not from anything FAWE
        // passes in.
        Material tool = player.getInventory().getItemInMainHand().getType();
        // Returns quietly when the held item has no active plump state, for example after the
        // player switched items.
        if (!(stateManager.resolveActiveState(player, tool) instanceof PlumpBrushState st)) return;
        if (!checkPermission(player, "1b1v.brush.plump")) return;

        // Snapshot taken so the finally block undoes any change generateDirect makes to these two
        // fields, keeping the player's configured values for the next click.
        String originalPattern = st.pattern;
        double originalSize = st.size;

        try {
            Mask parsedMask = parserService.parseMask(player, st.mask);
            // When parseMask returns null, setMask is skipped and the session keeps whatever mask
            // it already had.
            if (parsedMask != null) {
                session.setMask(parsedMask);
            }
            // The size argument from FAWE is not passed on. The generator receives the whole
            // state, together with the FAWE-supplied pattern.
            plumpGenerator.generateDirect(session, target, player, st, pattern);
        } catch (Exception e) {
            // Failures are logged as severe with only the message and are not rethrown, so the
            // FAWE build call returns normally.
            plugin.getLogger().severe("Error: " + e.getMessage());
        } finally {
            // Runs on success and failure alike.
            st.size = originalSize;
            st.pattern = originalPattern;
        }
    }
}
