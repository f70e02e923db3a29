/*
 * Places a custom WorldEdit Brush on a player's FAWE brush tool and reads it back. injectAdapter
 * adapts the Bukkit player, asks the session gateway for a brush tool, and installs new primary
 * settings that hold only the given brush. getActiveAdapter looks up the tool by material and
 * returns its brush. The private helpers update the existing primary settings in place and capture
 * and restore a tool's size, fill, masks and range through a small record.
 */
package com.bridevan.orion.brush.fawe.gateway;

import com.fastasyncworldedit.core.command.tool.brush.BrushSettings;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.pattern.Pattern;

import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

@Singleton
public class FaweBrushInjector {

    private final FaweSessionGateway sessionGateway;
    private final JavaPlugin plugin;

    @Inject
    public FaweBrushInjector(FaweSessionGateway sessionGateway, JavaPlugin plugin) {
        this.sessionGateway = sessionGateway;
        this.plugin = plugin;
    }

    public void injectAdapter(Player player, Material toolType, Brush adapter) {
        try {
            com.sk89q.worldedit.entity.Player wePlayer = BukkitAdapter.adapt(player);

            BrushTool tool = sessionGateway.acquirePureBrushTool(wePlayer);
            // When no brush tool is available the method returns quietly, with nothing logged.
            if (tool == null) {
                return;
            }

            // A fresh settings object replaces the previous primary object instead of being
            // edited, unlike applyBrushToTool, which reuses the existing one.
            BrushSettings settings = new BrushSettings();
            settings.setBrush(adapter);

            // Only the primary action is replaced; the secondary is left untouched
            tool.setPrimary(settings);

        } catch (Exception e) {
            // Failures are logged at WARNING with the stack trace and not rethrown, so the caller
            // cannot tell that injection failed.
            plugin.getLogger().log(Level.WARNING, "Failed to inject brush adapter for player " + player.getName(), e);
        }
    }

    public Brush getActiveAdapter(Player player, Material toolMaterial) {
        // Returns null when the player holds no brush tool bound to that material.
        BrushTool tool = sessionGateway.getBrushTool(player, toolMaterial);
        if (tool != null) {
            return tool.getBrush();
        }
        return null;
    }

    private void applyBrushToTool(BrushTool tool, Brush brush) {
        // Reuses the existing primary settings and creates new ones only when none exist, so other
        // values on that object are kept.
        BrushSettings settings = tool.getPrimary();
        if (settings == null) {
            settings = new BrushSettings();
            tool.setPrimary(settings);
        }
        settings.setBrush(brush);
    }

    /**
     * The tool's material is its fill pattern, stored in the record's pattern slot.
     */
    private BrushSettingsBackup backupSettings(BrushTool tool) {
        return new BrushSettingsBackup(
                tool.getSize(),
                tool.getMaterial(),
                tool.getMask(),
                tool.getSourceMask(),
                tool.getRange()
        );
    }

    private void restoreSettings(BrushTool tool, BrushSettingsBackup backup) {
        tool.setSize(backup.size());
        // Null parts of the backup are skipped so the tool keeps its current value, while size and
        // range are always written back.
        if (backup.pattern() != null) {
            tool.setFill(backup.pattern());
        }
        if (backup.mask() != null) {
            tool.setMask(backup.mask());
        }
        if (backup.sourceMask() != null) {
            tool.setSourceMask(backup.sourceMask());
        }
        tool.setRange(backup.range());
    }

    // Snapshot of a brush tool's settings
    private record BrushSettingsBackup(
        double size,
        Pattern pattern,
        Mask mask,
        Mask sourceMask,
        int range
    ) {}
}
