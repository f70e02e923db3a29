/*
 * Writes a brush state's size, range, source mask, pattern and mask onto the player's FAWE brush
 * tool. Which options are written depends on the capability interfaces the state implements. Text
 * options are parsed through WorldEdit's mask and pattern factories with the player as actor and
 * their local session as context. Results go into per-player caches that are cleared at the start
 * of each application, so a string used by two options parses once per call.
 */
package com.bridevan.orion.brush.fawe.gateway;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.Maskable;
import com.bridevan.orion.brush.data.capabilities.Patternable;
import com.bridevan.orion.brush.data.capabilities.Rangeable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.data.capabilities.SourceMaskable;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.pattern.Pattern;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

@Singleton
public class FaweOptionWriter {

    private final FaweSessionGateway sessionGateway;
    /**
     * Outer key is the player's UUID; the inner map is keyed by the raw input string.
     */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<String, Mask>> playerMaskCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<String, Pattern>> playerPatternCache = new ConcurrentHashMap<>();

    @Inject
    public FaweOptionWriter(FaweSessionGateway sessionGateway) {
        this.sessionGateway = sessionGateway;
    }

    public boolean applyBrushOptions(Player player, BrushState state) {
        try {
            BrushTool tool = sessionGateway.getBrushTool(player, state.getTool());
            if (tool == null) {
                // No brush tool is bound to the state's item, so nothing is changed and false is
                // returned.
                return false;
            }

            // One session is fetched here and shared by every parse in this call.
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(BukkitAdapter.adapt(player));
            // A parse binds what the input names at that moment (held item, clipboard), so each
            // application parses again instead of reusing an earlier one.
            invalidatePlayerCache(player.getUniqueId());

            // Size and range are set first and need no parsing; the three parsing steps follow. If
            // a later step throws, the earlier settings stay applied.
            applySize(tool, state);
            applyRange(tool, state);
            applySourceMask(tool, player, session, state);
            applyPattern(tool, player, session, state);
            applyMask(tool, player, session, state);

            return true;
        } catch (Exception e) {
            // Any exception, including a parse error, gives false with nothing logged; options
            // applied before the failure are not rolled back.
            return false;
        }
    }

    private void applySize(BrushTool tool, BrushState state) {
        // A size of 0.0 or below is treated as unset and the tool keeps its previous size.
        if (state instanceof Sizeable sizeable && sizeable.getSize() > 0.0) {
            tool.setSize(sizeable.getSize());
        }
    }

    private void applyRange(BrushTool tool, BrushState state) {
        // Only a range of exactly 0 is treated as unset; negative values are passed to the tool.
        if (state instanceof Rangeable rangeable && rangeable.getRange() != 0) {
            tool.setRange(rangeable.getRange());
        }
    }

    private void applySourceMask(BrushTool tool, Player player, LocalSession session, BrushState state) throws Exception {
        if (state instanceof SourceMaskable sourceMaskable) {
            String srcMaskStr = sourceMaskable.getSourceMask();
            if (srcMaskStr != null && !srcMaskStr.isEmpty()) {
                Mask srcMask = parseMaskCached(player.getUniqueId(), session, player, srcMaskStr);
                tool.setSourceMask(srcMask);
            } else {
                // A null or empty source mask clears the tool's source mask.
                tool.setSourceMask(null);
            }
        }
    }

    private void applyPattern(BrushTool tool, Player player, LocalSession session, BrushState state) throws Exception {
        if (state instanceof Patternable patternable) {
            String patternStr = patternable.getPattern();
            // Unlike the masks, a null or empty pattern leaves the tool's current fill untouched.
            if (patternStr != null && !patternStr.isEmpty()) {
                Pattern pattern = parsePatternCached(player.getUniqueId(), session, player, patternStr);
                tool.setFill(pattern);
            }
        }
    }

    private void applyMask(BrushTool tool, Player player, LocalSession session, BrushState state) throws Exception {
        if (state instanceof Maskable maskable) {
            String maskStr = maskable.getMask();
            if (maskStr != null && !maskStr.isEmpty()) {
                Mask mask = parseMaskCached(player.getUniqueId(), session, player, maskStr);
                tool.setMask(mask);
            } else {
                // A null or empty mask clears the tool's mask.
                tool.setMask(null);
            }
        }
    }

    /**
     * Also runs at the start of every applyBrushOptions call and from the quit hook; removing a
     * player with no entries has no effect.
     */
    public void invalidatePlayerCache(UUID uuid) {
        playerMaskCache.remove(uuid);
        playerPatternCache.remove(uuid);
    }

    private Mask parseMaskCached(UUID playerUuid, LocalSession session, Player player, String maskStr) throws Exception {
        // Creates the player's inner map on first use.
        ConcurrentHashMap<String, Mask> cache = playerMaskCache.computeIfAbsent(playerUuid, k -> new ConcurrentHashMap<>());
        // Each string is parsed once per application, so the source mask and the mask share one
        // parse. A parse failure propagates and leaves no entry, so the next call parses again.
        return cache.computeIfAbsent(maskStr, key -> {
            // The context's actor is the adapted player and its session the one fetched by the
            // caller.
            ParserContext context = new ParserContext();
            context.setActor(BukkitAdapter.adapt(player));
            context.setSession(session);
            return WorldEdit.getInstance().getMaskFactory().parseFromInput(key, context);
        });
    }

    private Pattern parsePatternCached(UUID playerUuid, LocalSession session, Player player, String patternStr) throws Exception {
        ConcurrentHashMap<String, Pattern> cache = playerPatternCache.computeIfAbsent(playerUuid, k -> new ConcurrentHashMap<>());
        // Same caching rules as the mask cache: a successful parse is kept until the next
        // application, and a failure is not cached.
        return cache.computeIfAbsent(patternStr, key -> {
            // Built the same way as the mask context, so both parses see the same actor and
            // session.
            ParserContext context = new ParserContext();
            context.setActor(BukkitAdapter.adapt(player));
            context.setSession(session);
            return WorldEdit.getInstance().getPatternFactory().parseFromInput(key, context);
        });
    }
}
