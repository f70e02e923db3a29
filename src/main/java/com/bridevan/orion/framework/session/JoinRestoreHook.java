/*
 * Lets features restore per-player state once the join load has succeeded.
 */
package com.bridevan.orion.framework.session;

import org.bukkit.entity.Player;

/**
 * Runs on the main thread after a joining player's stored state was loaded into their session.
 */
public interface JoinRestoreHook {
    void onJoin(Player player);
}
