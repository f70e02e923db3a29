/*
 * Connects the crystal brush to player input and to FAWE builds. The brush counts as active when
 * the state resolved for the main-hand item is crystal state. Left clicks with such an item are
 * cancelled, and right clicks are never claimed. On a build it resolves that state again, checks
 * the permission, applies the state's mask and lets the crystal generator place blocks with the
 * given pattern.
 */
package com.bridevan.orion.brush.custom.crystal;

import com.bridevan.orion.brush.custom.crystal.data.CrystalBrushState;
import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.fawe.builtins.FaweParserService;
import com.bridevan.orion.brush.handler.BaseBrushHandler;
import com.bridevan.orion.brush.procedural.generator.CrystalGenerator;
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

public class CrystalBrushHandler extends BaseBrushHandler {

    private final CrystalGenerator crystalGenerator;
    private final FaweParserService parserService;

    @Inject
    public CrystalBrushHandler(
            JavaPlugin plugin,
            BrushStateManager stateManager,
            CrystalGenerator crystalGenerator,
            MessageManager messageManager,
            FaweParserService parserService
    ) {
        super(plugin, stateManager, messageManager);
        this.crystalGenerator = crystalGenerator;
        this.parserService = parserService;
    }

    @Override
    public boolean isActive(Player player, Material tool) {
        return stateManager.resolveActiveState(player, tool) instanceof CrystalBrushState;
    }

    @Override
    public boolean onLeftClick(Player player, PlayerInteractEvent event) {
        if (isActive(player, player.getInventory().getItemInMainHand().getType())) {
            // Cancelling keeps the normal left-click interaction from running while the crystal
            // brush is held.
            event.setCancelled(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onRightClick(Player player, PlayerInteractEvent event) {
        return false;
    }

    @Override
    public void onFaweBuild(Player player, EditSession session, BlockVector3 target, Pattern pattern, double size) {
        Material tool = player.getInventory().getItemInMainHand().getType();
        BrushState rawState = stateManager.resolveActiveState(player, tool);

        // State is read from the main hand at build time, so an item not set up as a crystal brush
        // produces no blocks.
        if (!(rawState instanceof CrystalBrushState st)) return;

        if (!checkPermission(player, "1b1v.brush.crystal")) return;

        try {
            Mask parsedMask = parserService.parseMask(player, st.mask);
            // The mask is set on the session before generation so the generator's writes go
            // through it; a null parse result leaves the session mask unchanged.
            if (parsedMask != null) session.setMask(parsedMask);

            // The size argument is not passed on; the generator receives the whole state instead.
            crystalGenerator.generateDirect(session, target, player, st, pattern);
        } catch (Exception e) {
            plugin.getLogger().severe("Error: " + e.getMessage());
        }
    }
}
