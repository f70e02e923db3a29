/*
 * Contract for a snapshot part that saves and loads with just the player's UUID string and an open
 * connection; load reports whether anything was found.
 */
package com.bridevan.orion.framework.storage.sql;

import com.bridevan.orion.framework.storage.snapshot.OrionSnapshot;

import java.sql.Connection;
import java.sql.SQLException;

public interface LightSnapshotSection {
    void save(Connection conn, String uuidStr, OrionSnapshot snapshot) throws SQLException;
    boolean load(Connection conn, String uuidStr, OrionSnapshot snapshot) throws SQLException;
}
