/*
 * Turns a Bukkit player into WorldEdit's player wrapper plus that player's WorldEdit session and
 * returns both as one record. If either step yields null, the result is an empty Optional rather
 * than a partial pair.
 */
package com.bridevan.orion.framework.integration.worldedit;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.BukkitPlayer;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Orion Framework: Bridges Bukkit players to WorldEdit's internal session APIs.
 */
@Singleton
public class WorldEditSessionResolver {

    private final WorldEdit worldEdit;

    @Inject
    public WorldEditSessionResolver(WorldEdit worldEdit) {
        this.worldEdit = worldEdit;
    }

    /**
     * Both fields come from the same resolve call, so the session always belongs to the wrapped
     * player.
     */
    public record WeSession(com.sk89q.worldedit.entity.Player wePlayer, LocalSession session) {}

    /**
     * Resolves a Bukkit player into a WorldEdit WeSession pair.
     */
    public Optional<WeSession> resolve(Player player) {
        BukkitPlayer wePlayer = BukkitAdapter.adapt(player);
        if (wePlayer == null) {
            return Optional.empty();
        }

        // The session is looked up from WorldEdit's session manager using the adapted player, not
        // the Bukkit player.
        LocalSession session = worldEdit.getSessionManager().get(wePlayer);
        if (session == null) {
            return Optional.empty();
        }

        return Optional.of(new WeSession(wePlayer, session));
    }
}
