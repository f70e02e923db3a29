// The console runner: plays the server's part. Loads the plugin jars it is given, enables them,
// joins a player standing on a small floor, and reads lines from standard input. A line starting
// with '/' is typed by the player; other lines are host actions (type "help"). It prints what the
// player sees: chat and action-bar text, and menus with their items.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Reads console lines and acts them out as one joined player or as host actions, unlike a real
 * server console, which runs typed lines as console commands. A line starting with a slash is
 * passed to the server as that player's chat. After each line, the loop calls the server's
 * four-tick wait before reading the next line. A failed action is printed and the loop goes on.
 */
public final class Main {
    private static final String HELP = """
            /<command ...>           type a command as the player
            click <slot> [type]      click a raw slot of the open menu (LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, MIDDLE, ...)
            use left|right           use the held item on the block looked at
            hold <0-8>               hold a hotbar slot
            swap | drop              swap hands (F) | drop the held item (Q)
            give <material> [slot]   put an item into a slot (default: the held one)
            set <x> <y> <z> <block>  set a block;  block <x> <y> <z>  print one
            look <yaw> <pitch> | tp <x> <y> <z>
            tab <line>               tab-complete a line
            menu | close             print | close the open menu
            quit | join | stop""";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Logger.getLogger("").setLevel(Level.WARNING);
        // Without a game's data fixer, FAWE's legacy id table names blocks it cannot find; quieten that list.
        org.apache.logging.log4j.core.config.Configurator.setLevel("com.sk89q.worldedit.world.registry.LegacyMapper",
                org.apache.logging.log4j.Level.OFF);
        File root = new File(System.getProperty("standin.dir", "run"));
        Server server = new Server(new File(root, "plugins"));
        prepare(server);
        List<File> jars = new ArrayList<>();
        for (String a : args) jars.add(new File(a));
        server.start(jars);
        server.setMenuListener((p, view) -> printMenu(view));
        Player player = join(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("Ready. Type \"help\" for the host actions.");
        for (String line; (line = in.readLine()) != null; ) {
            String typed = line.stripLeading();
            line = line.strip();
            if (line.isEmpty()) continue;
            try {
                if (line.startsWith("/")) {
                    server.chat(player, line);
                } else {
                    String[] w = line.split(" ");
                    switch (w[0].toLowerCase(Locale.ROOT)) {
                        case "help" -> System.out.println(HELP);
                        case "click" -> server.click(player, Integer.parseInt(w[1]),
                                w.length > 2 ? ClickType.valueOf(w[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
                        case "use" -> server.use(player, w.length < 2 || w[1].equalsIgnoreCase("right"));
                        case "hold" -> server.hold(player, Integer.parseInt(w[1]));
                        case "swap" -> server.swapHands(player);
                        case "drop" -> server.drop(player);
                        case "give" -> player.getInventory().setItem(w.length > 2 ? Integer.parseInt(w[2])
                                : player.getInventory().getHeldItemSlot(), new ItemStack(Material.matchMaterial(w[1])));
                        case "set" -> player.getWorld().setState(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), w[4]);
                        case "block" -> System.out.println(player.getWorld().getState(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
                        case "look" -> {
                            Location l = player.getLocation();
                            l.setYaw(Float.parseFloat(w[1]));
                            l.setPitch(Float.parseFloat(w[2]));
                            player.teleport(l);
                        }
                        case "tp" -> {
                            Location l = player.getLocation();
                            player.teleport(new Location(l.getWorld(), Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                                    Double.parseDouble(w[3]), l.getYaw(), l.getPitch()));
                        }
                        case "tab" -> System.out.println(server.tabComplete(player, typed.substring(4)));
                        case "menu" -> printMenu(player.getOpenInventory());
                        case "close" -> {
                            Player closing = player;
                            server.callSync(() -> {
                                closing.closeInventory();
                                return null;
                            });
                        }
                        case "quit" -> server.quit(player);
                        case "join" -> player = join(server);
                        case "stop" -> {
                            server.shutdown();
                            System.exit(0);
                        }
                        default -> System.out.println("Unknown action; type \"help\".");
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("Action failed: " + e);
            }
            server.waitTicks(4);
        }
        server.shutdown();
        System.exit(0);
    }

    /** Turns bStats off and lays a 32x32 grass floor at y=63 under the spawn. */
    public static void prepare(Server server) throws IOException {
        File bstats = new File(server.getPluginsFolder(), "bStats/config.yml");
        bstats.getParentFile().mkdirs();
        Files.writeString(bstats.toPath(), "enabled: false\n");
        World world = server.getWorld("world");
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) world.setState(x, 63, z, "minecraft:grass_block");
        }
    }

    private static Player join(Server server) {
        Player p = server.join("Steve", true);
        p.setOutput(line -> System.out.println(ChatColor.stripColor(line)));
        return p;
    }

    private static void printMenu(InventoryView view) {
        Inventory top = view.getTopInventory();
        if (top.getHolder() == view.getPlayer()) {
            System.out.println("[menu] none open");
            return;
        }
        System.out.println("[menu] " + ChatColor.stripColor(top.getTitle()) + " (" + top.getSize() + " slots)");
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item == null || item.getType() == Material.GRAY_STAINED_GLASS_PANE) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta != null && meta.hasDisplayName() ? " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "";
            System.out.println("  [" + i + "] " + item.getType().name().toLowerCase(Locale.ROOT) + name);
        }
    }
}
