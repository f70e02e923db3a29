/*
 * Persists a snapshot's brush map to the brushes table and reads it back. Save deletes every row
 * for the uuid, then batch-inserts one row per non-null state as JSON from the injected Gson. Load
 * replaces the snapshot's map and fills it from that uuid's rows. Both use a connection supplied
 * by the caller, so whether the delete and the inserts commit together depends on that
 * connection's transaction settings.
 */
package com.bridevan.orion.brush.state;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.framework.storage.snapshot.OrionSnapshot;
import com.bridevan.orion.framework.storage.sql.LightSnapshotSection;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves and loads {@code OrionSnapshot#brushesData} in the dedicated {@code brushes} table.
 *
 * <p>Each brush is stored as Gson JSON under the snapshot map key. Rows whose JSON
 * cannot be parsed are skipped on load.
 */
@Singleton
public class BrushSnapshotGateway implements LightSnapshotSection {

    private static final String DELETE_QUERY = "DELETE FROM brushes WHERE uuid = ?";
    private static final String INSERT_QUERY = "INSERT INTO brushes (uuid, brush_key, json_data) VALUES (?, ?, ?)";
    private static final String SELECT_QUERY = "SELECT brush_key, json_data FROM brushes WHERE uuid = ?";

    private final Gson gson;

    @Inject
    public BrushSnapshotGateway(Gson gson) {
        this.gson = gson;
    }

    @Override
    public void save(Connection conn, String uuidStr, OrionSnapshot snapshot) throws SQLException {
        // Deleting first makes save a full replace: a brush missing from the snapshot, or a null
        // or empty map, leaves no rows for this player.
        deleteExistingBrushes(conn, uuidStr);

        if (hasBrushes(snapshot.brushesData)) {
            insertBrushesBatch(conn, uuidStr, snapshot.brushesData);
        }
    }

    private void deleteExistingBrushes(Connection conn, String uuidStr) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(DELETE_QUERY)) {
            ps.setString(1, uuidStr);
            ps.executeUpdate();
        }
    }

    private boolean hasBrushes(Map<String, BrushState> data) {
        return data != null && !data.isEmpty();
    }

    private void insertBrushesBatch(Connection conn, String uuidStr, Map<String, BrushState> brushesData) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(INSERT_QUERY)) {
            for (Map.Entry<String, BrushState> entry : brushesData.entrySet()) {
                BrushState state = entry.getValue();
                // Null states are skipped instead of written, so they do not come back on load.
                if (state != null) {
                    addBatchRecord(ps, uuidStr, entry.getKey(), state);
                }
            }
            // All rows go in one batch; if the map held only null values, the batch is empty.
            ps.executeBatch();
        }
    }

    private void addBatchRecord(PreparedStatement ps, String uuidStr, String key, BrushState state) throws SQLException {
        ps.setString(1, uuidStr);
        ps.setString(2, key);
        ps.setString(3, gson.toJson(state));
        ps.addBatch();
    }

    @Override
    public boolean load(Connection conn, String uuidStr, OrionSnapshot snapshot) throws SQLException {
        // The map is replaced even when no rows exist, so after load the snapshot holds an empty
        // map rather than null or stale data.
        snapshot.brushesData = new HashMap<>();
        return loadBrushesFromDb(conn, uuidStr, snapshot.brushesData);
    }

    private boolean loadBrushesFromDb(Connection conn, String uuidStr, Map<String, BrushState> targetMap) throws SQLException {
        boolean foundAny = false;
        try (PreparedStatement ps = conn.prepareStatement(SELECT_QUERY)) {
            ps.setString(1, uuidStr);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // foundAny becomes true for any row, even one whose JSON then fails to parse,
                    // so load can return true with an empty map.
                    foundAny = true;
                    processBrushRow(rs, targetMap);
                }
            }
        }
        return foundAny;
    }

    private void processBrushRow(ResultSet rs, Map<String, BrushState> targetMap) throws SQLException {
        String dbKey = rs.getString("brush_key");
        String json = rs.getString("json_data");

        BrushState brush = parseBrushState(json);
        if (brush != null) {
            targetMap.put(dbKey, brush);
        }
    }

    /**
     * Any exception while parsing yields null, so one malformed row is dropped instead of aborting
     * the whole load.
     */
    private BrushState parseBrushState(String json) {
        try {
            return gson.fromJson(json, BrushState.class);
        } catch (Exception ignored) {
            return null;
        }
    }
}
