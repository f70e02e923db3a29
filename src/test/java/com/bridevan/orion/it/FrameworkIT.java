/*
 * Checks plugin start-up, the root command, docs, reload, tab completion and shutdown on one
 * server. Only the last test carries @Order. JUnit gives the others its default order value, which
 * is lower, so disabling the plugin always runs after every other test has used it.
 */
package com.bridevan.orion.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Start and stop, /1b1v, wiki, reload, command integration. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FrameworkIT {
    static ServerHarness h;

    @BeforeAll
    static void start() throws Exception {
        h = ServerHarness.start("FrameworkIT");
    }

    @AfterAll
    static void stop() {
        h.close();
    }

    @Test
    void enablingWritesConfigAndDatabaseAndRegistersLabels() {
        assertTrue(h.plugin().isEnabled());
        assertTrue(new File(h.dataFolder(), "config.yml").isFile());
        assertTrue(new File(h.dataFolder(), "storage/1b1v_data.db").isFile());
        assertNotNull(h.server.getCommand("onion"));
        assertNotNull(h.server.getCommand("/onion"));
        assertNotNull(h.server.getCommand("1b1v"));
        assertNull(h.server.getCommand("1b1v:1b1v"), "the plugin's own namespaced label is stripped");
        assertTrue(h.player.getClientCommands().contains("/recolor"), "dummy labels reach the client's command list");
    }

    @Test
    void rootCommandWithoutPermissionIsRefused() {
        Player guest = h.server.join("Guest", false);
        guest.setPermission("1b1v.use", false);
        h.server.chat(guest, "/1b1v");
        h.awaitMessage(guest, "do not have permission");
        // With no menu open the top inventory belongs to the player, so this holder check shows
        // the refusal opened nothing.
        assertTrue(guest.getOpenInventory().getTopInventory().getHolder() == guest, "no menu opened");
        h.server.quit(guest);
    }

    @Test
    void rootCommandOpensTheBrushSelectorAndUnknownGivesHelp() {
        h.type("/1b1v");
        h.await("the selector", () -> h.menu().getTitle().contains("Your brushes"));
        h.type("/1b1v nosuch");
        h.awaitMessage("/1b1v brushes");
        // The unknown subcommand must answer with exactly four messages; changing the help text
        // changes this count.
        assertEquals(4, h.messagesSinceTyped().size());
    }

    @Test
    void docsShowsVersionAndLinks() {
        h.type("/1b1v docs");
        String text = h.awaitMessage("Documentation");
        assertTrue(text.contains("v" + h.plugin().getDescription().getVersion()), text);
        assertTrue(text.contains("https://"), text);
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        File config = new File(h.dataFolder(), "config.yml");
        // Relies on the default file containing the exact line with 180. If it does not, the
        // replace changes nothing and the assertion below fails.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("profile-ttl-days: 180", "profile-ttl-days: 7"));
        h.type("/1b1v reload");
        h.awaitMessage("reloaded");
        Object mainConfig = h.inject("com.bridevan.orion.framework.data.MainConfig");
        // The reloaded value is read back from the injected MainConfig through its getter, called
        // by reflection.
        assertEquals(7, mainConfig.getClass().getMethod("getProfileTtlDays").invoke(mainConfig));
    }

    @Test
    void tabCompletesSubcommandsPluginLabelsAndFawePatterns() {
        // The root's subcommands must complete in exactly this order.
        assertEquals(List.of("brush", "brushes", "notice", "reload", "wiki"), h.server.tabComplete(h.player, "/1b1v "));
        // Only the first suggestion is checked: the plugin's crystal brush must lead.
        assertEquals("crystal", h.server.tabComplete(h.player, "/br cr").get(0), "the plugin's own brush first");
        List<String> patterns = h.server.tabComplete(h.player, "//onion ston");
        assertTrue(patterns.contains("stone"), patterns.toString());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void disablingClosesMenusAndStopsCleanly() {
        h.type("/1b1v");
        h.await("the selector", () -> h.menu().getTitle().contains("Your brushes"));
        // Disabling runs through callSync on the server thread; the lambda returns null only to
        // satisfy the callable.
        h.server.callSync(() -> {
            h.server.getPluginManager().disablePlugin(h.plugin());
            return null;
        });
        assertFalse(h.plugin().isEnabled());
        // Again, a top inventory held by the player means the plugin's selector was closed by the
        // disable.
        assertTrue(h.menu().getHolder() instanceof Player, "the plugin's menu was closed");
    }
}
