/*
 * Lets features tidy up per-player state when that player disconnects.
 */
package com.bridevan.orion.framework.session;

import org.bukkit.entity.Player;

/**
 * Runs when a player quits, while they are still online and before their session is saved.
 */
public interface QuitCleanupHook {
    void onQuit(Player player);
}
