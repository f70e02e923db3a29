/*
 * Checks brush session persistence on one shared server whose tests run in order and build on each
 * other's stored data. A permanent sphere is bound and found in the brushes table after quitting,
 * then restored and used after rejoining. A second player joins while the brushes table is
 * dropped, to check that the failed load does not overwrite rows added later. A restart checks
 * that online players are saved on stop, and the maintenance DAO is called by reflection to purge
 * old players.
 */
package com.bridevan.orion.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Sessions are loaded on join, saved on quit and on the server's stop, and a failed load is never saved. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SessionIT {
    /**
     * Shared by all tests; test 3 replaces it with the harness that restart returns, so the
     * restarted server is the one closed in stop.
     */
    static ServerHarness h;

    @BeforeAll
    static void start() throws Exception {
        h = ServerHarness.start("SessionIT");
    }

    @AfterAll
    static void stop() {
        h.close();
    }

    /**
     * Binds a radius-1 stone sphere to a stick, then shift-left-clicks its selector entry in slot
     * 9 and waits for it to show as permanent before closing the menu.
     */
    static void bindPermanentSphere() {
        h.give(Material.STICK);
        h.type("/br sphere stone 1");
        h.awaitMessage("bound to STICK");
        h.type("/1b1v brushes");
        h.await("the selector", () -> h.menu().getTitle().contains("Your brushes"));
        h.click(9, ClickType.SHIFT_LEFT);
        h.await("the permanent mark", () -> h.menuName(9).contains("(permanent)"));
        h.closeMenu();
    }

    @Test
    @Order(1)
    void permanentBrushComesBackAfterQuittingAndJoining() throws Exception {
        bindPermanentSphere();
        h.server.quit(h.player);
        // Expects exactly one stored brush row right after quitting, so the save has happened by
        // the time quit returns.
        assertEquals(List.of("fawe_stick"), h.query("SELECT brush_key FROM brushes"));

        h.player = h.server.join("Steve", true);
        // The menu is reopened on each poll because the load after joining may still be running;
        // five ticks give it time to open.
        h.await("the brush loaded into the selector", () -> {
            h.type("/1b1v brushes");
            h.ticks(5);
            return h.menuName(9).contains("(permanent)");
        });
        h.closeMenu();
        h.standAt(200, 0);
        int[] t = h.target();
        // The target is read before use, and the check expects stone one block above the targeted
        // floor block.
        h.server.use(h.player, true);
        h.await("the restored brush building", () -> h.block(t[0], t[1] + 1, t[2]).equals("minecraft:stone"));
    }

    @Test
    @Order(2)
    void failedLoadIsNotSavedOverTheStoredRows() throws Exception {
        // The table's own CREATE statement is kept so the table can be rebuilt with the real
        // schema after the join.
        String ddl = h.query("SELECT sql FROM sqlite_master WHERE name = 'brushes'").get(0);
        execute("DROP TABLE brushes");
        Player casey = h.server.join("Casey", true);
        // Twenty ticks let the join's load attempt run against the missing table.
        h.ticks(20);
        execute(ddl);
        // This row is added after the failed load, so it only survives the quit if that player's
        // empty session is not saved over it.
        execute("INSERT INTO brushes (uuid, brush_key, json_data) VALUES ('" + casey.getUniqueId() + "', 'kept', '{}')");
        h.server.quit(casey);
        h.ticks(5);
        assertEquals(List.of("kept"), h.query("SELECT brush_key FROM brushes WHERE uuid = '" + casey.getUniqueId() + "'"));
    }

    @Test
    @Order(3)
    void stoppingTheServerSavesOnlinePlayersAndTheyComeBackOnTheNextStart() throws Exception {
        // Switches the held slot so the new brush is bound to a different item.
        h.player.getInventory().setHeldItemSlot(4);
        h.give(Material.BLAZE_ROD);
        h.type("/br crystal stone 3");
        h.awaitMessage("bound to BLAZE_ROD");
        h.type("/1b1v brushes");
        h.await("the crystal listed", () -> h.menu().getItem(10) != null);
        h.click(10, ClickType.SHIFT_LEFT);
        h.await("the permanent mark", () -> h.menuName(10).contains("(permanent)"));

        // The menu is left open and the player stays online, so the save on stop is the only path
        // that can store the crystal.
        h = h.restart();
        assertTrue(h.query("SELECT brush_key FROM brushes WHERE uuid = '" + h.player.getUniqueId() + "'").contains("crystal_blaze_rod"));
        h.await("the crystal back in the selector", () -> {
            h.type("/1b1v brushes");
            h.ticks(5);
            return h.menuName(10).contains("(permanent)");
        });
        h.closeMenu();
    }

    @Test
    @Order(4)
    void maintenancePurgesPlayersOlderThanTheProfileTtl() throws Exception {
        String old = java.util.UUID.randomUUID().toString();
        execute("INSERT INTO players (uuid, username, last_updated) VALUES ('" + old + "', 'Old', datetime('now', '-200 days'))");
        execute("INSERT INTO brushes (uuid, brush_key, json_data) VALUES ('" + old + "', 'gone', '{}')");
        Object dao = h.inject("com.bridevan.orion.framework.storage.sql.SQLiteMaintenanceDao");
        // The second argument, 180, is below the inserted row's age of 200 days; the row and its
        // brushes must be gone while the current player's row stays.
        dao.getClass().getMethod("cleanupExpiredPlayers", int.class, int.class).invoke(dao, 0, 180);
        assertEquals(List.of(), h.query("SELECT uuid FROM players WHERE uuid = '" + old + "'"));
        assertEquals(List.of(), h.query("SELECT uuid FROM brushes WHERE uuid = '" + old + "'"));
        assertEquals(List.of("Steve"), h.query("SELECT username FROM players WHERE username = 'Steve'"));
    }

    static void execute(String sql) throws Exception {
        // Opens a new connection to the same database file that query reads, once for each
        // statement.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new java.io.File(h.dataFolder(), "storage/1b1v_data.db"))) {
            c.createStatement().execute(sql);
        }
    }
}
