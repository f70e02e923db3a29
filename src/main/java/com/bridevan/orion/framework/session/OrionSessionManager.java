/*
 * Keeps the player sessions and the set of players whose load failed, both keyed by UUID in
 * concurrent collections. JoinListener fills them, and isSavable combines them to decide whether a
 * session may be written back.
 */
package com.bridevan.orion.framework.session;

import com.bridevan.orion.framework.session.data.OrionPlayerSession;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * One session per online player. A session whose stored state failed to load is marked, so it is
 * never saved over the data still in the database.
 */
@Singleton
public class OrionSessionManager {

    private final Map<UUID, OrionPlayerSession> sessions = new ConcurrentHashMap<>();
    private final Set<UUID> loadFailed = ConcurrentHashMap.newKeySet();

    public OrionPlayerSession createSession(Player player) {
        OrionPlayerSession session = new OrionPlayerSession();
        sessions.put(player.getUniqueId(), session);
        // Clears a failure mark left from an earlier join, so a fresh session starts savable.
        loadFailed.remove(player.getUniqueId());
        return session;
    }

    /** The player's session, or null when they have none. */
    public OrionPlayerSession getSession(Player player) {
        return player == null ? null : sessions.get(player.getUniqueId());
    }

    public void removeSession(UUID playerId) {
        sessions.remove(playerId);
        loadFailed.remove(playerId);
    }

    public void markLoadFailed(UUID playerId) {
        loadFailed.add(playerId);
    }

    /** False when loading this player's stored state failed: their session must not be saved. */
    public boolean isSavable(UUID playerId) {
        // A player without a session also counts as unsavable.
        return sessions.containsKey(playerId) && !loadFailed.contains(playerId);
    }

    public void shutdown() {
        // Only forgets sessions; nothing here saves them.
        sessions.clear();
        loadFailed.clear();
    }
}
