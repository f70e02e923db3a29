/*
 * Upserts and reads one JSON payload per player and module key in player_data, on a connection the
 * caller passes in so the work can share the caller's transaction.
 */
package com.bridevan.orion.framework.storage.sql;

import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@Singleton
public class PlayerDataRepository {

    public void upsert(Connection conn, String uuid, String moduleKey, String json) throws SQLException {
        // Null payloads (or serialised "null") are never written
        if (json == null || json.equals("null")) return;
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO player_data (uuid, module_key, json_data) VALUES (?, ?, ?) " +
                        "ON CONFLICT(uuid, module_key) DO UPDATE SET json_data = ?"
        )) {
            ps.setString(1, uuid);
            ps.setString(2, moduleKey);
            ps.setString(3, json);
            // The JSON is bound twice because the statement has four placeholders: one for the
            // insert values and one for the ON CONFLICT update.
            ps.setString(4, json);
            ps.executeUpdate();
        }
    }
    public String select(Connection conn, String uuid, String moduleKey) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT json_data FROM player_data WHERE uuid = ? AND module_key = ?"
        )) {
            ps.setString(1, uuid);
            ps.setString(2, moduleKey);
            try (ResultSet rs = ps.executeQuery()) {
                // The composite primary key allows at most one match. Null comes back both when no
                // row exists and when json_data is SQL NULL.
                return rs.next() ? rs.getString("json_data") : null;
            }
        }
    }
}
