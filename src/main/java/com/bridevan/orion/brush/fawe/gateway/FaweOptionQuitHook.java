/*
 * When a player quits, drops that player's parsed mask and pattern caches from FaweOptionWriter so
 * the per-player maps hold no entries for players who left.
 */
package com.bridevan.orion.brush.fawe.gateway;

import com.bridevan.orion.framework.session.QuitCleanupHook;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.entity.Player;

@Singleton
public class FaweOptionQuitHook implements QuitCleanupHook {

    private final FaweOptionWriter faweOptionWriter;

    @Inject
    public FaweOptionQuitHook(FaweOptionWriter faweOptionWriter) {
        this.faweOptionWriter = faweOptionWriter;
    }

    @Override
    public void onQuit(Player player) {
        faweOptionWriter.invalidatePlayerCache(player.getUniqueId());
    }
}
