/*
 * Checks whether the item in a player's main hand may become a brush tool. On success it clears
 * whatever brush was already bound to that material, both in Orion's state and in FAWE, and
 * returns the material. Each failed check sends a message and returns null, and these checks run
 * before any unbinding, so a rejected item keeps its existing binding.
 */
package com.bridevan.orion.brush.services;

import com.bridevan.orion.brush.fawe.FaweIntegrationService;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.EnumSet;

import javax.annotation.Nullable;

import org.bukkit.Material;
import org.bukkit.entity.Player;

@Singleton
public class BrushPreconditionService {

    private final MessageManager messageManager;
    private final BrushStateManager stateManager;
    private final FaweIntegrationService faweIntegrationService;

    /**
     * These materials can never be bound, whatever permissions the player has.
     */
    private static final EnumSet<Material> BLACKLISTED_TOOLS = EnumSet.of(
            Material.ARROW, Material.GUNPOWDER
    );

    @Inject
    public BrushPreconditionService(
            MessageManager messageManager,
            BrushStateManager stateManager,
            FaweIntegrationService faweIntegrationService) {
        this.messageManager = messageManager;
        this.stateManager = stateManager;
        this.faweIntegrationService = faweIntegrationService;
    }

    /**
     * Returns null on any failure. A null permission skips the permission check entirely.
     */
    @Nullable
    public Material prepareTool(Player p, @Nullable String requiredPermission, boolean strictBlockCheck) {
        if (requiredPermission != null && !p.hasPermission(requiredPermission)) {
            messageManager.send(p, OrionMessage.CMD_NO_PERM);
            return null;
        }

        final Material tool = p.getInventory().getItemInMainHand().getType();
        if (tool == Material.AIR) {
            messageManager.send(p, OrionMessage.BRUSH_BIND_AIR);
            return null;
        }

        if (BLACKLISTED_TOOLS.contains(tool)) {
            messageManager.send(p, OrionMessage.BRUSH_CANT_USE);
            return null;
        }

        // Strict mode rejects any placeable block, and it reuses the air-binding message rather
        // than a separate one.
        if (strictBlockCheck && tool.isBlock()) {
            messageManager.send(p, OrionMessage.BRUSH_BIND_AIR);
            return null;
        }

        // Stored settings are removed before the FAWE brush is unbound, which leaves the material
        // free for a fresh binding.
        stateManager.removeBrushSettings(p, tool);
        faweIntegrationService.unbindFaweBrushSilently(p, tool);

        return tool;
    }
}
