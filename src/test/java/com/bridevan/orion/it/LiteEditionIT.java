/*
 * Rebuilds the plugin jar with its edition file rewritten to edition=lite and starts it on a
 * server without one plug-in. A local HTTP server publishes a manifest at version 99.0.0, so the
 * update check has a newer release to report.
 */
package com.bridevan.orion.it;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A copy of the jar whose edition file says lite, on a server without the Arceon plug-in. */
class LiteEditionIT {
    static HttpServer http;
    static ServerHarness h;

    @BeforeAll
    static void start() throws Exception {
        http = ServerHarness.serveManifest("99.0.0");
        File lite = new File(System.getProperty("it.dir"), "1b1v-lite.jar");
        lite.getParentFile().mkdirs();
        try (ZipFile in = new ZipFile(System.getProperty("plugin.jar"));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(lite))) {
            // Every entry is copied under its own name; only the edition file's content is
            // replaced.
            for (ZipEntry e : in.stream().toList()) {
                out.putNextEntry(new ZipEntry(e.getName()));
                if (e.getName().equals("1b1v-edition.properties")) out.write("edition=lite\n".getBytes(StandardCharsets.UTF_8));
                else in.getInputStream(e).transferTo(out);
                out.closeEntry();
            }
        }
        // Drops the jars whose names start with the excluded prefix, so that plug-in is absent.
        List<File> standIns = ServerHarness.standInJars().stream().filter(f -> !f.getName().startsWith("Arceon")).toList();
        h = ServerHarness.start("LiteEditionIT", standIns, lite, ServerHarness.manifestConfig(http));
    }

    @AfterAll
    static void stop() {
        h.close();
        // stop(0) closes the manifest server without waiting.
        http.stop(0);
    }

    @Test
    void adminAlsoGetsThePromotion() {
        Player admin = h.server.join("Admin", true);
        h.awaitMessage(admin, "update available");
        h.awaitMessage(admin, "Get the full edition");
        // The promotion must carry a click event that opens the full-edition page.
        assertTrue(UpdateCheckIT.clicks(admin).contains(ClickEvent.openUrl("http://127.0.0.1/full")));
    }

    @Test
    void arceonBrushWithoutArceonIsRefused() {
        h.give(Material.STICK);
        h.type("/arcbrush boulder stone 8,8");
        // A missing reply cannot be awaited, so the test waits five ticks and then checks that no
        // bind message arrived.
        h.ticks(5);
        assertTrue(h.messagesSinceTyped().stream().noneMatch(m -> m.contains("bound")), h.messagesSinceTyped().toString());
    }
}
