package com.bridevan.orion.brush.fawe.gateway;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.data.capabilities.SourceMaskable;
import com.bridevan.orion.brush.fawe.data.FaweConstructBrushState;
import com.bridevan.orion.brush.fawe.util.BrushFormatter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.command.tool.Tool;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.pattern.Pattern;

import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads existing FAWE brush state from a player's session and populates domain-owned {@link BrushState} objects.
 *
 * <p>Looks up the FAWE tool bound to {@code state.getTool()} via
 * {@code LocalSession#getTool} and copies whatever values FAWE has stored
 * into the domain brush state.</p>
 *
 * @see FaweSessionGateway
 */
@Singleton
public class FaweStateReader {

    private final JavaPlugin plugin;

    @Inject
    public FaweStateReader(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Populates the given BrushState with FAWE's current configuration for the same tool.
     *
     * <p>Passes {@code state.getTool()} directly to {@code LocalSession#getTool}
     * and translates FAWE state to domain-owned {@link BrushState} values. The domain
     * brush tool must already be set; failures are logged and the capture aborts.</p>
     *
     * @param uuid UUID of the player whose FAWE session to query
     * @param state the domain-owned state object to populate (must have a valid tool)
     */
    public void captureBrushState(UUID uuid, BrushState state) {
        // A null uuid or state makes this a silent no-op.
        if (uuid == null || state == null) {
            return;
        }

        try {
            // getIfPresent does not create a session, so a player without a loaded session gets
            // nothing captured.
            LocalSession session = resolveSession(uuid);
            if (session == null) {
                return;
            }

            // The domain state's tool material selects the binding, and the held item plays no
            // part.
            BrushTool bt = resolveBrushTool(session, state.getTool());
            if (bt == null) {
                return;
            }

            // Fields are written only for the capabilities the state implements; all other fields
            // keep their prior values.
            captureToolAttributes(bt, state);

        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING,
                "Failed to capture brush state from FAWE for tool: " + state.getTool(), e);
        }
    }

    private LocalSession resolveSession(UUID uuid) {
        FaweSessionGateway.UuidSessionOwner lookupOwner = new FaweSessionGateway.UuidSessionOwner(uuid);
        return WorldEdit.getInstance().getSessionManager().getIfPresent(lookupOwner);
    }

    private BrushTool resolveBrushTool(LocalSession session, Material material) {
        Tool tool = session.getTool(BukkitAdapter.asItemType(material));
        // A non-brush tool bound to the material gives null, which ends the capture.
        return tool instanceof BrushTool bt ? bt : null;
    }

    private void captureToolAttributes(BrushTool bt, BrushState state) {
        captureRange(bt, state);
        captureMask(bt, state);
        captureSourceMask(bt, state);
        captureConstructSize(bt, state);
        capturePattern(bt, state);
    }

    private void captureRange(BrushTool bt, BrushState state) {
        if (state instanceof Rangeable rangeable) {
            rangeable.setRange(bt.getRange());
        }
    }

    private void captureMask(BrushTool bt, BrushState state) {
        Mask mask = bt.getMask();
        // A null FAWE mask leaves the state's mask as it was, unlike the source mask below.
        if (mask != null && state instanceof Maskable maskable) {
            maskable.setMask(mask.toString());
        }
    }

    private void captureSourceMask(BrushTool bt, BrushState state) {
        if (state instanceof SourceMaskable sourceMaskable) {
            Mask srcMask = bt.getSourceMask();
            // A null source mask is copied as null and clears any earlier value.
            sourceMaskable.setSourceMask(srcMask != null ? srcMask.toString() : null);
        }
    }

    private void captureConstructSize(BrushTool bt, BrushState state) {
        // Size is copied only into construct brush states, even when other states are Sizeable.
        if (state instanceof FaweConstructBrushState && state instanceof Sizeable sizeable) {
            sizeable.setSize(bt.getSize());
        }
    }

    private void capturePattern(BrushTool bt, BrushState state) {
        Pattern pattern = bt.getMaterial();
        if (pattern != null && state instanceof Patternable patternable) {
            // The pattern is stored in BrushFormatter's form, the same form getBrushPattern
            // returns.
            patternable.setPattern(BrushFormatter.formatPattern(pattern));
        }
    }
}
