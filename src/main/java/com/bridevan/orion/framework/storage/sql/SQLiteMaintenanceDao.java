/*
 * Runs maintenance over player storage. One task is a read-only tally of schematic paths that are
 * marked untranscoded; the other deletes stale player data by age. The tally reads every
 * clipboard_main and brush_buffers row, parses it as JSON and counts each source_schem occurrence;
 * read and parse errors are swallowed, so the result can be partial. Cleanup picks the UUIDs whose
 * players.last_updated is older than a TTL, then runs batched deletes as one transaction under
 * DatabaseService's write lock.
 */
package com.bridevan.orion.framework.storage.sql;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Singleton
public class SQLiteMaintenanceDao {
    private static final String QUERY_UNTRANSCODED_ROWS =
            "SELECT module_key, json_data FROM player_data WHERE module_key IN ('clipboard_main', 'brush_buffers')";
    /**
     * The bound parameter is a SQLite datetime modifier, so the cutoff is computed in SQL as now
     * minus the TTL, in UTC like CURRENT_TIMESTAMP.
     */
    private static final String QUERY_EXPIRED_UUIDS =
            "SELECT uuid FROM players WHERE last_updated <= datetime('now', ?)";
    private static final String DELETE_CACHE_DATA =
            "DELETE FROM player_data WHERE uuid = ? AND module_key IN ('clipboard_main', 'brush_buffers')";
    /**
     * Child tables come before players, so dependent rows are gone before their parent row is
     * deleted.
     */
    private static final String[] PROFILE_TABLES = { "brushes", "macros", "player_data", "players" };
    private static final String MODULE_CLIPBOARD = "clipboard_main";
    private static final String MODULE_BUFFERS = "brush_buffers";
    private final DatabaseService db;

    @Inject
    public SQLiteMaintenanceDao(DatabaseService db) {
        this.db = db;
    }

    /**
     * Maps each source_schem path to how many untranscoded entries point at it, across all
     * players. If the query fails, the map is empty.
     */
    public Map<String, Integer> countUntranscodedSchematics() {
        Map<String, Integer> counts = new HashMap<>();
        List<DataRow> rows = queryRawDataRows();
        processDataRows(rows, counts);
        return counts;
    }

    private List<DataRow> queryRawDataRows() {
        List<DataRow> rows = new ArrayList<>();
        // On SQLException the loop stops and the rows read so far are still returned.
        try (Connection conn = db.getConnection();
             PreparedStatement ps = conn.prepareStatement(QUERY_UNTRANSCODED_ROWS);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) rows.add(new DataRow(rs.getString("module_key"), rs.getString("json_data")));
        } catch (SQLException ignored) {}
        return rows;
    }

    private void processDataRows(List<DataRow> rows, Map<String, Integer> counts) {
        for (DataRow row : rows) {
            if (row.json == null || row.json.isEmpty() || row.json.equals("null")) continue;
            try {
                processJsonRow(row.moduleKey, row.json, counts);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Each module has an expected shape: clipboard_main is an array of entries, and brush_buffers
     * is an object whose array-valued members hold entries. Any other shape is ignored.
     */
    private void processJsonRow(String moduleKey, String json, Map<String, Integer> counts) {
        JsonElement root = JsonParser.parseString(json);
        if (MODULE_CLIPBOARD.equals(moduleKey) && root.isJsonArray()) {
            extractCountsFromArray(root.getAsJsonArray(), counts);
        } else if (MODULE_BUFFERS.equals(moduleKey) && root.isJsonObject()) {
            extractCountsFromObject(root.getAsJsonObject(), counts);
        }
    }

    private void extractCountsFromObject(JsonObject obj, Map<String, Integer> counts) {
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                extractCountsFromArray(entry.getValue().getAsJsonArray(), counts);
            }
        }
    }

    /**
     * Example: two entries {untranscoded:true, source_schem:"a"} plus one {untranscoded:false,
     * source_schem:"a"} make merge add 1 twice, giving a -> 2.
     */
    private void extractCountsFromArray(JsonArray arr, Map<String, Integer> counts) {
        for (JsonElement el : arr) {
            if (!el.isJsonObject()) continue;
            JsonObject obj = el.getAsJsonObject();
            if (isUntranscoded(obj) && obj.has("source_schem")) {
                String path = obj.get("source_schem").getAsString();
                counts.merge(path, 1, Integer::sum);
            }
        }
    }

    private boolean isUntranscoded(JsonObject obj) {
        // A missing flag counts as transcoded. A value Gson can't read as a boolean throws, and
        // processDataRows then drops the rest of that row.
        return obj.has("untranscoded") && obj.get("untranscoded").getAsBoolean();
    }

    /**
     * A TTL of zero or less turns that pass off. The cache pass deletes only the clipboard_main
     * and brush_buffers rows and leaves the players row, so those UUIDs match again on every later
     * run.
     */
    public void cleanupExpiredPlayers(int cacheTtlDays, int profileTtlDays) {
        if (cacheTtlDays > 0) {
            cleanupExpiredBatch(cacheTtlDays, this::deleteCacheData);
        }

        if (profileTtlDays > 0) {
            cleanupExpiredBatch(profileTtlDays, this::deleteProfileData);
        }
    }

    private void cleanupExpiredBatch(int ttlDays, BatchDeleteAction deleteAction) {
        List<UUID> expired = getExpiredUUIDs(ttlDays);
        if (expired.isEmpty()) return;
        // Caches are only purged after the delete transaction has committed.
        boolean dbSuccess = executeWriteTransaction((conn) -> deleteAction.delete(conn, expired));
        if (dbSuccess) purgePhysicalCaches(expired);
    }

    private boolean executeWriteTransaction(SQLTransaction action) {
        // The lock is taken before a connection is borrowed, which serialises this transaction
        // with SQLiteStorage's saves on the same lock.
        db.getWriteLock().lock();
        Connection conn = null;
        try {
            conn = db.getConnection();
            conn.setAutoCommit(false);
            action.execute(conn);
            conn.commit();
            return true;
        } catch (SQLException ex) {
            rollbackQuietly(conn);
            return false;
        } finally {
            resetConnection(conn);
            db.getWriteLock().unlock();
        }
    }

    private void rollbackQuietly(Connection conn) {
        if (conn != null) try { conn.rollback(); } catch (SQLException ignored) {}
    }

    private void resetConnection(Connection conn) {
        // Auto-commit is switched back on before the connection returns to the pool, so the next
        // borrower does not inherit manual-commit mode.
        if (conn != null) try { conn.setAutoCommit(true); conn.close(); } catch (SQLException ignored) {}
    }

    private void deleteCacheData(Connection conn, List<UUID> uuids) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(DELETE_CACHE_DATA)) {
            addBatchUUIDs(ps, uuids);
            ps.executeBatch();
        }
    }

    private void deleteProfileData(Connection conn, List<UUID> uuids) throws SQLException {
        for (String table : PROFILE_TABLES) {
            deleteFromTable(conn, table, uuids);
        }
    }

    private void deleteFromTable(Connection conn, String table, List<UUID> uuids) throws SQLException {
        // Table names come only from PROFILE_TABLES
        String sql = "DELETE FROM " + table + " WHERE uuid = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            addBatchUUIDs(ps, uuids);
            ps.executeBatch();
        }
    }

    /**
     * One batch entry per UUID against the single placeholder; an empty list adds no entries.
     */
    private void addBatchUUIDs(PreparedStatement ps, List<UUID> uuids) throws SQLException {
        for (UUID uuid : uuids) {
            ps.setString(1, uuid.toString());
            ps.addBatch();
        }
    }

    private void purgePhysicalCaches(List<UUID> uuids) {
        for (UUID uuid : uuids) {
        }
    }

    /**
     * Example: days = 30 binds "-30 days", so the query compares last_updated against
     * datetime('now', '-30 days'). Query errors yield the UUIDs collected so far.
     */
    private List<UUID> getExpiredUUIDs(int days) {
        List<UUID> expired = new ArrayList<>();
        try (Connection conn = db.getConnection();
             PreparedStatement ps = conn.prepareStatement(QUERY_EXPIRED_UUIDS)) {
            ps.setString(1, "-" + days + " days");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) expired.add(UUID.fromString(rs.getString("uuid")));
            }
        } catch (SQLException ignored) {}
        return expired;
    }

    @FunctionalInterface
    private interface BatchDeleteAction {
        void delete(Connection conn, List<UUID> uuids) throws SQLException;
    }

    @FunctionalInterface
    private interface SQLTransaction {
        void execute(Connection conn) throws SQLException;
    }

    private record DataRow(String moduleKey, String json) {}
}
