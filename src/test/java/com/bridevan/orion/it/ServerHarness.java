/*
 * Boots a fresh server in its own folder under the it.dir system property, loads the helper jars
 * plus the plugin jar, joins an op player and then drives that player through chat, clicks,
 * teleports and block edits. Waiting works by polling: awaitMessage and await step the server one
 * tick at a time until a condition holds or thirty seconds pass, and then fail the test. The mark
 * field ties typed lines to later waits, so a command is only matched against replies that arrived
 * after it. Reflection and direct SQLite reads expose the plugin's injector and stored rows to
 * assertions.
 */
package com.bridevan.orion.it;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

import standin.Main;

/**
 * Starts the stand-in server with the FAWE, Arceon and EzEdits stand-ins and the packaged plugin
 * jar, joins an op player standing at (0.5, 64, 0.5) on a grass floor at y=63, and plays the
 * player's part: typed lines, clicks, key presses.
 */
final class ServerHarness implements AutoCloseable {
    /**
     * Wall-clock limit in milliseconds for every polling wait; it is measured with
     * currentTimeMillis, not in ticks, so a slow server fails on elapsed time rather than on a
     * tick count.
     */
    private static final long TIMEOUT_MS = 30_000;

    final Server server;
    final File root;
    /**
     * Not final: tests that quit and rejoin replace it with the new Player, and awaitMessage
     * compares against it to decide whether the mark applies.
     */
    Player player;
    /**
     * Index into this player's received-message list taken at the last typed line; earlier
     * messages are skipped by awaitMessage and messagesSinceTyped.
     */
    private int mark;

    private ServerHarness(Server server, File root) {
        this.server = server;
        this.root = root;
    }

    static ServerHarness start(String name) throws Exception {
        // Takes the plugin from the plugin.jar property and uses a Setup that writes nothing.
        return start(name, standInJars(), new File(System.getProperty("plugin.jar")), root -> { });
    }

    /** Starts with the given jars; setup may write files into the plugins folder first. */
    static ServerHarness start(String name, List<File> standIns, File pluginJar, Setup setup) throws Exception {
        File root = new File(System.getProperty("it.dir"), name);
        // Deleting first means each test class starts with no data left by an earlier run;
        // deleteTree returns at once when the folder is missing.
        deleteTree(root);
        return launch(root, standIns, pluginJar, setup);
    }

    /** Stops this server the way `stop` does and starts a new one on the same folder. */
    ServerHarness restart() throws Exception {
        // The old server is shut down before the new one starts; the new one reuses the same root
        // without deleting it, which is what lets saved data be read back.
        server.shutdown();
        return launch(root, standInJars(), new File(System.getProperty("plugin.jar")), plugins -> { });
    }

    /**
     * Order matters: Main.prepare runs on the new server, then Setup writes into plugins before
     * server.start loads the jars, so config files are in place when the plugin enables. The
     * plugin jar goes after the helper jars, and five ticks after the join let join handling
     * settle.
     */
    private static ServerHarness launch(File root, List<File> standIns, File pluginJar, Setup setup) throws Exception {
        Server server = new Server(new File(root, "plugins"));
        Main.prepare(server);
        setup.run(new File(root, "plugins"));
        List<File> jars = new ArrayList<>(standIns);
        jars.add(pluginJar);
        server.start(jars);
        ServerHarness h = new ServerHarness(server, root);
        h.player = server.join("Steve", true);
        h.ticks(5);
        return h;
    }

    /**
     * Called with the plugins folder before the server starts; it may throw IOException from its
     * file writes.
     */
    interface Setup {
        void run(File pluginsFolder) throws IOException;
    }

    /** Serves a version manifest on loopback; the Setup it returns points config.yml at it. */
    static HttpServer serveManifest(String latestVersion) throws IOException {
        // Both the full and the lite entry get this same edition text, so either edition reads
        // latestVersion as the newest release and 0.1.0 as the minimum.
        String edition = "{\"latestVersion\":\"" + latestVersion + "\",\"minSupportedVersion\":\"0.1.0\","
                + "\"criticalReason\":\"\",\"updateUrl\":\"http://127.0.0.1/download\"}";
        byte[] body = ("{\"full\":" + edition + ",\"lite\":" + edition + ",\"promotion\":{\"enabled\":true,"
                + "\"url\":\"http://127.0.0.1/full\",\"headline\":\"Get the full edition\",\"buttonLabel\":\"See it\"}}")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free loopback port; manifestConfig reads the chosen port
        // back through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request to this path gets status 200 and the fixed body, with its length sent up
        // front.
        http.createContext("/manifest.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    /**
     * The config.yml it writes holds only the manifest URL, with the port taken from the running
     * HTTP server, so serveManifest must be called first; mkdirs creates the plugin's folder,
     * which does not exist yet on a fresh root.
     */
    static Setup manifestConfig(HttpServer http) {
        return plugins -> {
            File config = new File(plugins, "1b1v/config.yml");
            config.getParentFile().mkdirs();
            Files.writeString(config.toPath(), "update-check:\n  manifest-url: http://127.0.0.1:"
                    + http.getAddress().getPort() + "/manifest.json\n");
        };
    }

    static List<File> standInJars() {
        // The property holds comma-separated jar paths, turned into Files in the given order.
        return Arrays.stream(System.getProperty("standin.jars").split(",")).map(File::new).toList();
    }

    File dataFolder() {
        return new File(root, "plugins/1b1v");
    }

    Plugin plugin() {
        return server.getPluginManager().getPlugin("1b1v");
    }

    World world() {
        return server.getWorld("world");
    }

    // ---- what the player does

    void type(String line) {
        // The mark is taken before sending, so replies produced during the chat call itself still
        // count as after it.
        mark();
        server.chat(player, line);
    }

    void give(Material material) {
        player.getInventory().setItemInMainHand(new ItemStack(material));
    }

    void look(float yaw, float pitch) {
        // Only yaw and pitch change; the position is kept.
        org.bukkit.Location l = player.getLocation();
        l.setYaw(yaw);
        l.setPitch(pitch);
        player.teleport(l);
    }

    void tp(double x, double y, double z) {
        org.bukkit.Location l = player.getLocation();
        // Keeps the current facing so that a move does not undo an earlier look.
        player.teleport(new org.bukkit.Location(world(), x, y, z, l.getYaw(), l.getPitch()));
    }

    void click(int rawSlot, ClickType type) {
        server.click(player, rawSlot, type);
    }

    Inventory menu() {
        return player.getOpenInventory().getTopInventory();
    }

    /** Lays a 21x21 grass floor at y=63 around (x, z) and stands the player on it, looking down ahead. */
    void standAt(int x, int z) {
        // For example standAt(200, 0) lays grass over x 190..210 and z -10..10 at y=63, 441
        // blocks, and puts the player at (200.5, 64, 0.5); a pitch of 60 looks down so target()
        // hits the floor ahead.
        fill(x - 10, 63, z - 10, x + 10, 63, z + 10, "minecraft:grass_block");
        tp(x + 0.5, 64, z + 0.5);
        look(0, 60);
    }

    /** The block the player looks at, as {x, y, z}. */
    int[] target() {
        // The ray reaches at most 100 blocks and ignores fluids; callers stand the player on a
        // floor first so it has a block to hit.
        org.bukkit.block.Block b = player.rayTraceBlocks(100, org.bukkit.FluidCollisionMode.NEVER).getHitBlock();
        return new int[]{b.getX(), b.getY(), b.getZ()};
    }

    /** The name of the open menu's item in a slot, without colour codes; "" when it has none. */
    String menuName(int slot) {
        ItemStack item = menu().getItem(slot);
        // The pattern drops each section sign together with the one character after it, so colour
        // codes vanish from the name.
        return item == null || !item.hasItemMeta() ? "" : item.getItemMeta().getDisplayName().replaceAll("\u00A7.", "");
    }

    void closeMenu() {
        // callSync takes a task that returns a value, so the lambda returns null.
        server.callSync(() -> {
            player.closeInventory();
            return null;
        });
    }

    String block(int x, int y, int z) {
        return world().getState(x, y, z);
    }

    void set(int x, int y, int z, String state) {
        world().setState(x, y, z, state);
    }

    /** Fills a box of blocks (inclusive corners). */
    void fill(int x1, int y1, int z1, int x2, int y2, int z2, String state) {
        // Both ends are inclusive; for example (0,63,0) to (2,63,2) sets 9 blocks, and a first
        // corner larger than the second on any axis sets nothing.
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) set(x, y, z, state);
            }
        }
    }

    /** Selects the cuboid between two corners with FAWE's own //pos1 and //pos2 ("First position set", "Position already set"). */
    void select(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Each corner is taken from the player's own position, so the player is moved there before
        // each command; waiting on "osition" matches both replies named above.
        tp(x1 + 0.5, y1, z1 + 0.5);
        type("//pos1");
        awaitMessage("osition");
        tp(x2 + 0.5, y2, z2 + 0.5);
        type("//pos2");
        awaitMessage("osition");
    }

    /**
     * Matches by prefix, so block properties written after the id do not stop a match; the loops
     * are inclusive like fill.
     */
    int count(int x1, int y1, int z1, int x2, int y2, int z2, String state) {
        int n = 0;
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) if (block(x, y, z).startsWith(state)) n++;
            }
        }
        return n;
    }

    // ---- waiting

    void ticks(long n) {
        // Returns once the server has run n ticks.
        server.waitTicks(n);
    }

    /** Starts counting chat lines from here, as a typed line does. */
    void mark() {
        mark = player.getReceivedMessages().size();
    }

    /** The chat lines the player got since the last typed line. */
    List<String> messagesSinceTyped() {
        List<String> all = player.getReceivedMessages();
        // min covers a list shorter than the mark, for example after the player is replaced by a
        // new join; the result is then empty.
        return all.subList(Math.min(mark, all.size()), all.size());
    }

    /** Waits for a chat line, received since the last typed line, that contains the text (colour codes aside). */
    String awaitMessage(String text) {
        return awaitMessage(player, text);
    }

    String awaitMessage(Player p, String text) {
        // The mark belongs to the harness player only; for any other player the whole history is
        // searched from the start.
        int from = p == player ? mark : 0;
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            List<String> all = p.getReceivedMessages();
            // The whole range from the start point is rescanned each tick, and the first matching
            // line is returned with its colours stripped.
            for (int i = Math.min(from, all.size()); i < all.size(); i++) {
                String line = org.bukkit.ChatColor.stripColor(all.get(i));
                if (line.contains(text)) return line;
            }
            ticks(1);
        }
        // fail throws, so the return below is never reached; it only satisfies the declared return
        // type.
        fail("No message containing '" + text + "'; got " + p.getReceivedMessages());
        return null;
    }

    /**
     * The condition is checked before each tick, so one that already holds returns without
     * waiting; it may run commands itself, as the session tests do when they reopen a menu on each
     * try.
     */
    void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return;
            ticks(1);
        }
        fail("Timed out waiting for " + what);
    }

    // ---- reading the plugin's state

    /** An object from the plugin's injector, by class name. */
    Object inject(String className) throws Exception {
        // Reads the plugin's private context field and calls its getInjector, then loads both the
        // requested class and the Guice Injector type through the plugin's class loader, so the
        // Class passed to getInstance matches the one the injector binds.
        Object bootstrap = field(plugin(), "context");
        Object injector = bootstrap.getClass().getMethod("getInjector").invoke(bootstrap);
        ClassLoader loader = plugin().getClass().getClassLoader();
        Class<?> type = Class.forName(className, true, loader);
        return Class.forName("com.google.inject.Injector", true, loader).getMethod("getInstance", Class.class).invoke(injector, type);
    }

    static Object field(Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the exact runtime class of target, not its superclasses.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The rows of one query on the plugin's database, each row its columns joined by '|'. */
    List<String> query(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        // Opens a new SQLite connection on the plugin's storage file for each query;
        // try-with-resources closes the connection and the result set.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder(), "storage/1b1v_data.db"));
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // JDBC columns count from 1, and a SQL NULL appears as the text null; for example
                // a row (abc, key) becomes "abc|key".
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Override
    public void close() {
        // The folder stays on disk; the next start of the same name deletes it.
        server.shutdown();
    }

    static void deleteTree(File f) throws IOException {
        if (!f.exists()) return;
        try (var paths = Files.walk(f.toPath())) {
            // Reverse path order visits children before their parent, so each directory is empty
            // when it is deleted; failed deletes are ignored.
            paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
