/*
 * Tracks three per-player cooldowns (macro, paste and magic-copy) as last-start timestamps in
 * concurrent maps, plus a separate set of magic-copy locks. A cooldown is active while the time
 * since its last start is below a window: 150 ms for macros, and a window chosen by the caller for
 * paste and magic-copy. Leaving the server clears all four stores for that player.
 */
package com.bridevan.orion.brush.services;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class CooldownService implements Listener {

    /**
     * A missing entry reads as 0, so the cooldown is treated as long expired.
     */
    private final Map<UUID, Long> magicCopyCooldowns = new ConcurrentHashMap<>();
    private final Map<UUID, Long> pasteCooldowns = new ConcurrentHashMap<>();
    private final Map<UUID, Long> macroCooldowns = new ConcurrentHashMap<>();

    /**
     * Locks carry no timestamp and never expire by themselves. They last until unlockMagicCopy,
     * clearForPlayer or clearAll removes them.
     */
    private final Set<UUID> magicCopyLocks = Collections.synchronizedSet(new HashSet<>());

    private static final long MACRO_COOLDOWN_MS = 150;

    @Inject
    public CooldownService() {
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        clearForPlayer(event.getPlayer().getUniqueId());
    }

    public void clearForPlayer(UUID uuid) {
        magicCopyCooldowns.remove(uuid);
        pasteCooldowns.remove(uuid);
        macroCooldowns.remove(uuid);
        magicCopyLocks.remove(uuid);
    }

    public void clearAll() {
        magicCopyCooldowns.clear();
        pasteCooldowns.clear();
        macroCooldowns.clear();
        magicCopyLocks.clear();
    }

    /**
     * If the macro cooldown was set at 1000 ms, a check at 1100 ms gives 100 < 150, which is
     * active, while a check at 1150 ms gives 150, which is not active.
     */
    public boolean hasCooldown(Player player) {
        return (System.currentTimeMillis() - macroCooldowns.getOrDefault(player.getUniqueId(), 0L)) < MACRO_COOLDOWN_MS;
    }

    public void setCooldown(Player player) {
        macroCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * The window is supplied on each call, so callers using different values get different results
     * for the same timestamp.
     */
    public boolean isPasteCooldownActive(UUID uuid, long cooldownMillis) {
        return (System.currentTimeMillis() - pasteCooldowns.getOrDefault(uuid, 0L)) < cooldownMillis;
    }

    public void startPasteCooldown(UUID uuid) {
        pasteCooldowns.put(uuid, System.currentTimeMillis());
    }

    public boolean isMagicCopyCooldownActive(UUID uuid, long cooldownMillis) {
        return (System.currentTimeMillis() - magicCopyCooldowns.getOrDefault(uuid, 0L)) < cooldownMillis;
    }

    public void startMagicCopyCooldown(UUID uuid) {
        magicCopyCooldowns.put(uuid, System.currentTimeMillis());
    }

    public boolean isMagicCopyLocked(UUID uuid) {
        return magicCopyLocks.contains(uuid);
    }

    public void lockMagicCopy(UUID uuid) {
        magicCopyLocks.add(uuid);
    }

    public void unlockMagicCopy(UUID uuid) {
        magicCopyLocks.remove(uuid);
    }
}
