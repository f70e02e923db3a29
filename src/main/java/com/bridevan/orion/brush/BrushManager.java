/*
 * Dispatches main-hand clicks and FAWE build calls to brush handlers, trying them in the order
 * copied from the injected set and asking each whether it is active for the player and held
 * material. For clicks, the first active handler that returns true consumes the event, while one
 * returning false lets later handlers try. A FAWE build goes only to the first active handler.
 */
package com.bridevan.orion.brush;

import com.bridevan.orion.brush.handler.BrushHandler;
import com.google.inject.Inject;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class BrushManager {

    private final List<BrushHandler> handlers;

    @Inject
    public BrushManager(Set<BrushHandler> injectedHandlers) {

        this.handlers = new CopyOnWriteArrayList<>(injectedHandlers);
    }

    public boolean handleLeftClick(PlayerInteractEvent e) {
        // Off-hand events return false at once, so a click that Bukkit reports for both hands is
        // handled once.
        if (e.getHand() != EquipmentSlot.HAND) return false;

        Player p = e.getPlayer();
        Material tool = p.getInventory().getItemInMainHand().getType();

        for (BrushHandler handler : handlers) {
            if (handler.isActive(p, tool)) {
                if (handler.onLeftClick(p, e)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean handleRightClick(PlayerInteractEvent e) {
        if (e.getHand() != EquipmentSlot.HAND) return false;

        Player p = e.getPlayer();
        Material tool = p.getInventory().getItemInMainHand().getType();

        for (BrushHandler handler : handlers) {
            if (handler.isActive(p, tool)) {
                if (handler.onRightClick(p, e)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void handleFaweBuild(Player p, EditSession session, BlockVector3 target, Pattern pattern, double size) {
        Material tool = p.getInventory().getItemInMainHand().getType();

        for (BrushHandler handler : handlers) {
            if (handler.isActive(p, tool)) {
                handler.onFaweBuild(p, session, target, pattern, size);
                // Returns after the first active handler whatever it did; when none is active the
                // build is dropped without notice.
                return;
            }
        }
    }
}
