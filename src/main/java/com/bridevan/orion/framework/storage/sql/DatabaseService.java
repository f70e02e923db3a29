/*
 * Owns the pooled SQLite connection source in the plugin's storage folder and creates the schema.
 * initialize must run before anything else: it makes the folder, quiets HikariCP logging when
 * Log4j2 is present, builds the pool and then creates the player and shared-group tables. Until
 * then, getConnection throws. Writers borrow connections from getConnection and hold the shared
 * fair write lock around their transactions. shutdown folds the WAL back into the main file before
 * it closes the pool.
 */
package com.bridevan.orion.framework.storage.sql;

import com.bridevan.orion.Orion;
import com.google.inject.Inject;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

public class DatabaseService {

    private final Orion plugin;
    private HikariDataSource dataSource;

    // Fair lock that serialises write transactions against the SQLite file
    private final ReentrantLock writeLock = new ReentrantLock(true);

    @Inject
    public DatabaseService(Orion plugin) {
        this.plugin = plugin;
    }

    public ReentrantLock getWriteLock() { return writeLock; }

    /**
     * Order matters here: the pool must exist before createTables, because createTables borrows
     * its connection through getConnection.
     */
    public void initialize() {
        File folder = new File(plugin.getDataFolder(), "storage");
        if (!folder.exists()) folder.mkdirs();

        try {
            Configurator.setLevel("com.zaxxer.hikari", Level.WARN);
        } catch (NoClassDefFoundError | Exception e) {
            plugin.getLogger().warning("Could not silence HikariCP (Log4j2 not found).");
        }

        setupDataSource(folder);
        createTables();
    }

    private void setupDataSource(File folder) {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:sqlite:" + new File(folder, "1b1v_data.db").getAbsolutePath());
        config.setPoolName("1b1v-SQLite-Pool");
        // Timeouts are in milliseconds: wait up to 30 s for a free connection, retire connections
        // idle for 10 min, and replace every connection after 30 min.
        config.setMaximumPoolSize(10);
        config.setConnectionTimeout(30000);
        config.setIdleTimeout(600000);
        config.setMaxLifetime(1800000);
        // Runs on each new pooled connection. WAL lets readers continue while one writer commits,
        // and busy_timeout makes SQLite wait up to 30 s for a lock before it reports the database
        // as busy.
        config.setConnectionInitSql("PRAGMA journal_mode=WAL; PRAGMA synchronous=NORMAL; PRAGMA busy_timeout=30000;");
        config.addDataSourceProperty("cachePrepStmts", "true");
        config.addDataSourceProperty("prepStmtCacheSize", "250");
        config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        this.dataSource = new HikariDataSource(config);
    }

    public Connection getConnection() throws SQLException {
        // Only a pool that was never built is caught here; a closed pool is left to HikariCP to
        // reject.
        if (dataSource == null) throw new SQLException("DatabaseService not initialized!");
        return dataSource.getConnection();
    }

    public void shutdown() {
        if (dataSource != null && !dataSource.isClosed()) {
            // The checkpoint must run on a live pooled connection before close. TRUNCATE copies
            // the WAL into the database file and then empties the WAL file.
            try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
                plugin.getLogger().fine("Executing SQLite WAL checkpoint...");
                stmt.execute("PRAGMA wal_checkpoint(TRUNCATE);");
            } catch (SQLException e) {
                plugin.getLogger().warning("Failed to execute WAL checkpoint: " + e.getMessage());
            }
            plugin.getLogger().fine("Closing HikariCP database pool...");
            dataSource.close();
        }
    }

    /**
     * Errors are logged but not rethrown, so initialize returns normally even when schema creation
     * failed.
     */
    private void createTables() {
        try (Connection conn = getConnection()) {
            createPlayerSchema(conn);
            createSharedGroupSchema(conn);
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to create database tables!");
            plugin.getLogger().severe("Error: " + e.getMessage());
        }
    }

    /**
     * All player tables key on the 36-character UUID string, and each child table's composite key
     * allows one row per player and brush, macro or module key.
     */
    private void createPlayerSchema(Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            // last_updated is refreshed by SQLiteStorage on player-row upserts and compared by
            // SQLiteMaintenanceDao's expiry query.
            stmt.execute("CREATE TABLE IF NOT EXISTS players (uuid VARCHAR(36) PRIMARY KEY, username VARCHAR(32), last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
            stmt.execute("CREATE TABLE IF NOT EXISTS brushes (uuid VARCHAR(36), brush_key VARCHAR(64), json_data TEXT, PRIMARY KEY (uuid, brush_key), FOREIGN KEY(uuid) REFERENCES players(uuid) ON DELETE CASCADE)");
            stmt.execute("CREATE TABLE IF NOT EXISTS macros (uuid VARCHAR(36), macro_name VARCHAR(64), json_data TEXT, PRIMARY KEY (uuid, macro_name), FOREIGN KEY(uuid) REFERENCES players(uuid) ON DELETE CASCADE)");
            stmt.execute("CREATE TABLE IF NOT EXISTS player_data (uuid VARCHAR(36), module_key VARCHAR(32), json_data TEXT, PRIMARY KEY (uuid, module_key), FOREIGN KEY(uuid) REFERENCES players(uuid) ON DELETE CASCADE)");
        }
    }

    private void createSharedGroupSchema(Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE TABLE IF NOT EXISTS shared_groups (group_id VARCHAR(36) PRIMARY KEY, owner_uuid VARCHAR(36) NOT NULL, group_name VARCHAR(64) NOT NULL, created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
            // The composite key stops the same player from being listed twice in one group.
            stmt.execute("CREATE TABLE IF NOT EXISTS shared_group_members (group_id VARCHAR(36) NOT NULL, player_uuid VARCHAR(36) NOT NULL, PRIMARY KEY (group_id, player_uuid), FOREIGN KEY(group_id) REFERENCES shared_groups(group_id) ON DELETE CASCADE)");
        }
    }
}
