/*
 * Implements the storage backend on SQLite by fanning each save and load out to injected sets of
 * light and clipboard snapshot sections. Each save borrows one connection, takes DatabaseService's
 * fair write lock and runs its steps as one transaction; on SQLException it rolls back and
 * rethrows as an unchecked exception. Full saves write the player row, the light sections and the
 * clipboard sections. Light saves skip the clipboard sections, and clipboard saves skip the player
 * row. Loads take no lock and return null when no section found data.
 */
package com.bridevan.orion.framework.storage.sql;

import com.bridevan.orion.framework.storage.StorageBackend;
import com.bridevan.orion.framework.storage.StorageLoadException;
import com.bridevan.orion.framework.storage.snapshot.OrionSnapshot;
import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;
import java.util.UUID;

public class SQLiteStorage implements StorageBackend {

    private final DatabaseService db;
    private final Set<LightSnapshotSection> lightSections;
    private final Set<ClipboardSnapshotSection> clipboardSections;
    @Inject
    public SQLiteStorage(
            DatabaseService db,
            Set<LightSnapshotSection> lightSections,
            Set<ClipboardSnapshotSection> clipboardSections
    ) {
        this.db = db;
        this.lightSections = lightSections;
        this.clipboardSections = clipboardSections;
    }

    @Override
    public void saveFullSnapshot(UUID uuid, String playerName, OrionSnapshot snapshot) {
        String uuidStr = uuid.toString();

        // The lock is taken before the try, so the finally block unlocks exactly once per
        // successful lock, even when getConnection throws.
        db.getWriteLock().lock();
        Connection conn = null;
        try {
            conn = db.getConnection();
            conn.setAutoCommit(false);

            // The players row is written first, so child rows referencing it exist within the same
            // transaction.
            upsertPlayerRow(conn, uuidStr, playerName);
            writeLightSections(conn, uuidStr, snapshot);
            // Full saves pass true as the sections' aggressiveCleanup flag; clipboard-only saves
            // pass false.
            writeClipboardSections(conn, uuidStr, uuid, snapshot, true);

            conn.commit();
        } catch (SQLException e) {
            // The SQLException is rethrown after rollback so the caller sees the failure.
            rollbackQuietly(conn, playerName);
            throw new RuntimeException("Failed to save full snapshot for uuid=" + uuidStr, e);
        } finally {
            closeQuietly(conn);
            db.getWriteLock().unlock();
        }
    }

    @Override
    public void saveLightSnapshot(UUID uuid, String playerName, OrionSnapshot snapshot) {
        String uuidStr = uuid.toString();

        db.getWriteLock().lock();
        Connection conn = null;
        try {
            conn = db.getConnection();
            conn.setAutoCommit(false);

            // Light saves also refresh players.last_updated, which keeps the player clear of
            // maintenance expiry.
            upsertPlayerRow(conn, uuidStr, playerName);
            writeLightSections(conn, uuidStr, snapshot);

            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly(conn, playerName);
            throw new RuntimeException("Failed to save light snapshot for uuid=" + uuidStr, e);
        } finally {
            closeQuietly(conn);
            db.getWriteLock().unlock();
        }
    }

    @Override
    public void saveClipboardSnapshot(UUID uuid, OrionSnapshot snapshot) {
        String uuidStr = uuid.toString();

        db.getWriteLock().lock();
        Connection conn = null;
        try {
            conn = db.getConnection();
            conn.setAutoCommit(false);

            // No players row is written here, so last_updated is not refreshed and the foreign key
            // relies on a row written by an earlier save.
            writeClipboardSections(conn, uuidStr, uuid, snapshot, false);
            conn.commit();
        } catch (SQLException e) {
            rollbackQuietly(conn, uuidStr);
            throw new RuntimeException("Failed to save clipboard snapshot for uuid=" + uuidStr, e);
        } finally {
            closeQuietly(conn);
            db.getWriteLock().unlock();
        }
    }

    @Override
    public OrionSnapshot loadSnapshot(UUID uuid) {
        String uuidStr = uuid.toString();
        OrionSnapshot snapshot = new OrionSnapshot();
        boolean foundAny = false;

        // Reads run without the write lock; under WAL they see the last committed state.
        try (Connection conn = db.getConnection()) {
            for (LightSnapshotSection section : lightSections) {
                // The non-short-circuit |= makes every section load even after one has found data.
                // The result is true if any section returned true.
                foundAny |= section.load(conn, uuidStr, snapshot);
            }
            for (ClipboardSnapshotSection section : clipboardSections) {
                foundAny |= section.load(conn, uuidStr, uuid, snapshot);
            }
        } catch (SQLException e) {
            // As with the save methods, load failures propagate to the caller.
            throw new StorageLoadException("Failed to load snapshot for uuid=" + uuidStr, e);
        }

        // No section had stored data for this player
        return foundAny ? snapshot : null;
    }

    private void writeLightSections(Connection conn, String uuidStr, OrionSnapshot snapshot) throws SQLException {
        for (LightSnapshotSection section : lightSections) {
            section.save(conn, uuidStr, snapshot);
        }
    }

    private void writeClipboardSections(
            Connection conn,
            String uuidStr,
            UUID uuid,
            OrionSnapshot snapshot,
            boolean forceSave
    ) throws SQLException {
        for (ClipboardSnapshotSection section : clipboardSections) {
            section.save(conn, uuidStr, uuid, snapshot, forceSave);
        }
    }

    /**
     * The player name is bound twice, once for the insert and once for the conflict update;
     * last_updated is set to the current time either way.
     */
    private void upsertPlayerRow(Connection conn, String uuidStr, String playerName) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO players (uuid, username, last_updated) VALUES (?, ?, CURRENT_TIMESTAMP) " +
                        "ON CONFLICT(uuid) DO UPDATE SET username = ?, last_updated = CURRENT_TIMESTAMP"
        )) {
            ps.setString(1, uuidStr);
            ps.setString(2, playerName);
            ps.setString(3, playerName);
            ps.executeUpdate();
        }
    }

    private void rollbackQuietly(Connection conn, String context) {
        if (conn == null) {
            return;
        }
        try {
            // The message goes to standard output rather than the plugin logger, and it prints
            // before the rollback is attempted.
            System.out.println("Error saving data for " + context + ". Rolling back.");
            conn.rollback();
        } catch (SQLException ignored) {}
    }

    private void closeQuietly(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            // Auto-commit is restored before close so the pooled connection goes back in its
            // default mode.
            conn.setAutoCommit(true);
            conn.close();
        } catch (SQLException ignored) {}
    }
}
