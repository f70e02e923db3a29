// Stand-in for FAWE's Bukkit platform: registries, configuration, worlds and players of the
// stand-in server, and FAWE's commands registered into the server's command map.
package standin.fawe;

import com.fastasyncworldedit.core.extent.processor.lighting.Relighter;
import com.fastasyncworldedit.core.extent.processor.lighting.RelighterFactory;
import com.sk89q.worldedit.LocalConfiguration;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.extension.platform.AbstractPlatform;
import com.sk89q.worldedit.extension.platform.Capability;
import com.sk89q.worldedit.extension.platform.Preference;
import com.sk89q.worldedit.util.PropertiesConfiguration;
import com.sk89q.worldedit.util.SideEffect;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.generation.TreeType;
import com.sk89q.worldedit.world.registry.Registries;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.enginehub.piston.CommandManager;

public class StandInPlatform extends AbstractPlatform {
    private static final List<String> TREES = List.of("oak", "birch", "spruce", "jungle_tree", "acacia", "dark_oak",
            "fancy_oak", "cherry", "mangrove", "pale_oak", "azalea_tree", "pine", "mega_spruce", "mega_jungle_tree");
    private final WorldEditPlugin plugin;
    private final Registries registries = new StandInRegistries();
    private final PropertiesConfiguration config;

    public StandInPlatform(WorldEditPlugin plugin) {
        this.plugin = plugin;
        this.config = new PropertiesConfiguration(new File(plugin.getDataFolder(), "worldedit.properties"));
        config.load();
        TREES.forEach(t -> TreeType.REGISTRY.register("minecraft:" + t, new TreeType("minecraft:" + t)));
    }

    @Override
    public Registries getRegistries() { return registries; }

    /**
     * A fixed data version is reported here; WorldEdit's Bukkit platform asks its server adapter
     * for it.
     */
    @Override
    public int getDataVersion() { return 4189; }

    /**
     * Every mob name is rejected here; WorldEdit's Bukkit platform accepts any name the server
     * knows as a living entity type.
     */
    @Override
    public boolean isValidMobType(String type) { return false; }

    @Override
    public void reload() { config.load(); }

    @Override
    public int schedule(long delay, long period, Runnable task) {
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    @Override
    public List<? extends World> getWorlds() {
        return Bukkit.getServer().getWorlds().stream().map(BukkitAdapter::adapt).toList();
    }

    @Override
    public Player matchPlayer(Player player) {
        org.bukkit.entity.Player p = Bukkit.getPlayer(player.getUniqueId());
        return p == null ? null : plugin.wrapPlayer(p);
    }

    @Override
    public World matchWorld(World world) {
        org.bukkit.World w = Bukkit.getWorld(world.getName());
        return w == null ? null : BukkitAdapter.adapt(w);
    }

    /** Each WorldEdit command becomes a server command of the WorldEdit plug-in (WorldEditPlugin.onCommand). */
    @Override
    public void registerCommands(CommandManager manager) {
        manager.getAllCommands().forEach(cmd -> {
            PluginCommand command = new PluginCommand(cmd.getName(), plugin);
            command.setAliases(cmd.getAliases());
            command.setExecutor(plugin);
            Bukkit.getCommandMap().register("worldedit", command);
        });
    }

    /**
     * The flag is ignored here; WorldEdit's Bukkit platform stores it, and its listener skips
     * player events while it is off.
     */
    @Override
    public void setGameHooksEnabled(boolean enabled) {
    }

    @Override
    public LocalConfiguration getConfiguration() { return config; }

    @Override
    public String getVersion() { return plugin.getDescription().getVersion(); }

    @Override
    public String getPlatformName() { return "Bukkit (stand-in)"; }

    @Override
    public String getPlatformVersion() { return getVersion(); }

    @Override
    public Map<Capability, Preference> getCapabilities() {
        Map<Capability, Preference> caps = new EnumMap<>(Capability.class);
        for (Capability c : List.of(Capability.CONFIGURATION, Capability.WORLD_EDITING, Capability.GAME_HOOKS,
                Capability.PERMISSIONS, Capability.WORLDEDIT_CUI, Capability.USER_COMMANDS)) {
            caps.put(c, Preference.PREFERRED);
        }
        return caps;
    }

    /**
     * No side effects are offered here; WorldEdit's Bukkit platform reports the ones its server
     * adapter supports.
     */
    @Override
    public Set<SideEffect> getSupportedSideEffects() { return Set.of(); }

    /** The in-memory world has no light to fix: a relighter that accepts work and does nothing. */
    @Override
    public RelighterFactory getRelighterFactory() {
        return (mode, world, queue) -> new Relighter() {
            private final ReentrantLock lock = new ReentrantLock();

            @Override
            public boolean addChunk(int cx, int cz, byte[] skipReason, int bitmask) { return true; }

            @Override
            public void addLightUpdate(int x, int y, int z) {
            }

            @Override
            public void fixLightingSafe(boolean sky) {
            }

            @Override
            public void clear() {
            }

            @Override
            public void removeLighting() {
            }

            @Override
            public void fixBlockLighting() {
            }

            @Override
            public void fixSkyLighting() {
            }

            @Override
            public boolean isEmpty() { return true; }

            @Override
            public ReentrantLock getLock() { return lock; }

            @Override
            public boolean isFinished() { return true; }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public int versionMinY() { return org.bukkit.World.MIN_Y; }

    @Override
    public int versionMaxY() { return org.bukkit.World.MAX_Y - 1; }
}
