package com.bridevan.orion.brush.fawe.adapters;

import com.bridevan.orion.brush.BrushManager;
import com.bridevan.orion.brush.data.enums.OrionBrushType;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Adapter bridging FAWE tool interactions to Orion Brush behaviors.
 */
public class OrionBrushAdapter implements Brush {

    private final BrushManager brushManager;
    private final OrionBrushType type;

    /**
     * Constructs an adapter linking FAWE triggers to Orion logic.
     *
     * @param brushManager The core Orion brush facade.
     * @param type         The specific operational variant this adapter represents.
     */
    public OrionBrushAdapter(BrushManager brushManager, OrionBrushType type) {
        this.brushManager = brushManager;
        this.type = type;
    }

    /**
     * Retrieves the operational variant of this brush.
     *
     * @return The associated brush type.
     */
    public OrionBrushType getType() {
        return type;
    }

    /**
     * Implements the FAWE Brush interface by delegating to the brush manager.
     */
    @Override
    public void build(EditSession editSession, BlockVector3 position, Pattern pattern, double size) throws MaxChangedBlocksException {
        // Builds started by a null or non-player actor, such as the console, return without
        // placing any blocks.
        Actor actor = editSession.getActor();

        // Ensure the actor is a player before proceeding
        if (actor == null || !actor.isPlayer()) return;

        // Resolve Bukkit Player
        CommandSender sender = BukkitAdapter.adapt(actor);
        // Only a Bukkit Player can be passed on to the brush manager, so any other adapted sender
        // ends the build here.
        if (!(sender instanceof Player player)) return;

        // Delegate to our high-level brush orchestrator.
        brushManager.handleFaweBuild(player, editSession, position, pattern, size);
    }
}
