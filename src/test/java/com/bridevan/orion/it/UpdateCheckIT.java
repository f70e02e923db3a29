/*
 * Runs the plugin against a local HTTP server serving a manifest whose latest version is 99.0.0.
 * Ordered tests share one server: an op's join gets the notice with its buttons, the notice
 * command toggles a per-player snooze kept in a state file, and checkupdate fetches the manifest
 * again and, once the HTTP server is stopped, reports the failure. A separate test reads the
 * bStats config file.
 */
package com.bridevan.orion.it;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Update notices, checkupdate, the update check at start and on join, bStats. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateCheckIT {
    /**
     * Started before the plugin so its port can go into config.yml; test 4 stops it, and stop does
     * so again.
     */
    static HttpServer http;
    static ServerHarness h;

    @BeforeAll
    static void start() throws Exception {
        http = ServerHarness.serveManifest("99.0.0");
        h = ServerHarness.start("UpdateCheckIT", ServerHarness.standInJars(), new File(System.getProperty("plugin.jar")),
                ServerHarness.manifestConfig(http));
    }

    @AfterAll
    static void stop() {
        h.close();
        http.stop(0);
    }

    /**
     * Collects the click events of every component the player received, nested children included,
     * and drops components without one.
     */
    static List<ClickEvent<?>> clicks(Player p) {
        return p.getReceivedComponents().stream().flatMap(c -> flatten(c).stream()).map(Component::clickEvent)
                .filter(e -> e != null).toList();
    }

    /**
     * Depth-first: the component itself, then each child's subtree in order.
     */
    static List<Component> flatten(Component c) {
        List<Component> out = new java.util.ArrayList<>(List.of(c));
        c.children().forEach(child -> out.addAll(flatten(child)));
        return out;
    }

    @Test
    @Order(1)
    void adminJoiningGetsTheNoticeOncePerCooldownAndOthersNone() {
        Player admin = h.server.join("Admin", true);
        h.awaitMessage(admin, "update available");
        assertTrue(clicks(admin).contains(ClickEvent.openUrl("http://127.0.0.1/download")));
        assertTrue(clicks(admin).contains(ClickEvent.runCommand("/1b1v notice")));
        h.server.quit(admin);

        Player again = h.server.join("Admin", true);
        Player builder = h.server.join("Builder", false);
        // Sixty ticks give any join notice time to arrive; the op who already saw it and the
        // non-op must both receive nothing.
        h.ticks(60);
        assertTrue(again.getReceivedMessages().isEmpty(), again.getReceivedMessages().toString());
        assertTrue(builder.getReceivedMessages().isEmpty(), builder.getReceivedMessages().toString());
    }

    @Test
    @Order(2)
    void noticeTogglesTheSnoozeAndWritesTheStateFile() throws Exception {
        File state = new File(h.dataFolder(), "globals/versioncheck/update-check-state.json");
        h.type("/1b1v notice");
        h.awaitMessage("OFF");
        // The file is polled with await rather than read right after the reply, so a write that
        // lands later still counts.
        h.await("the snooze written", () -> snoozed(state));
        h.type("/1b1v notice");
        h.awaitMessage("ON");
        h.await("the snooze cleared", () -> !snoozed(state));
    }

    @Test
    @Order(3)
    void checkUpdateFetchesAndShowsTheNoticeWithButtons() {
        h.type("/1b1v cu");
        h.awaitMessage("Checking for updates");
        h.awaitMessage("Manifest refreshed.");
        h.awaitMessage("update available");
        assertTrue(clicks(h.player).contains(ClickEvent.runCommand("/1b1v notice")));
    }

    @Test
    @Order(4)
    void checkUpdateWithTheServerDownReportsTheFailure() {
        // With the HTTP server stopped the next fetch fails, and none of the replies since the
        // typed line may report a refresh.
        http.stop(0);
        h.type("/1b1v checkupdate");
        h.awaitMessage("Failed to fetch manifest");
        assertFalse(h.messagesSinceTyped().stream().anyMatch(m -> m.contains("refreshed")));
    }

    @Test
    void metricsStartAndWriteTheirConfigWhileOff() throws Exception {
        // The metrics library's config must exist and show it disabled, proving metrics started
        // without being enabled.
        String bstats = Files.readString(new File(h.root, "plugins/bStats/config.yml").toPath());
        assertTrue(bstats.contains("serverUuid"), bstats);
        assertTrue(bstats.contains("enabled: false"), bstats);
    }

    static boolean snoozed(File state) {
        // (?s) lets .* span lines; the player's UUID must appear inside the snoozedUntilPerPlayer
        // object before its first closing brace, so a missing file never counts as snoozed.
        return read(state).matches("(?s).*\"snoozedUntilPerPlayer\"\\s*:\\s*\\{[^}]*" + h.player.getUniqueId() + ".*");
    }

    static String read(File f) {
        try {
            // A missing file and a failed read both give empty text.
            return f.exists() ? Files.readString(f.toPath()) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
