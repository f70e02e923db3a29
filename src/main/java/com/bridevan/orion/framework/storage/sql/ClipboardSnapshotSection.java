/*
 * Contract for a snapshot part that saves and loads over a connection the caller supplies, so it
 * can join the caller's transaction; load reports whether stored data was found.
 */
package com.bridevan.orion.framework.storage.sql;

import com.bridevan.orion.framework.storage.snapshot.OrionSnapshot;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;

public interface ClipboardSnapshotSection {
    void save(Connection conn, String uuidStr, UUID uuid, OrionSnapshot snapshot, boolean aggressiveCleanup) throws SQLException;
    boolean load(Connection conn, String uuidStr, UUID uuid, OrionSnapshot snapshot) throws SQLException;
}
