// Stand-in for FAWE's Bukkit plugin class: when enabled it sets FAWE up with a stand-in IFawe,
// registers a WorldEdit platform for the stand-in server, and hands the player's clicks to
// WorldEdit's tool handling as FAWE's Bukkit listener would.
package com.sk89q.worldedit.bukkit;

import com.fastasyncworldedit.core.Fawe;
import com.fastasyncworldedit.core.configuration.Settings;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.event.platform.BlockInteractEvent;
import com.sk89q.worldedit.event.platform.CommandEvent;
import com.sk89q.worldedit.event.platform.CommandSuggestionEvent;
import com.sk89q.worldedit.event.platform.InputType;
import com.sk89q.worldedit.event.platform.Interaction;
import com.sk89q.worldedit.event.platform.PlatformReadyEvent;
import com.sk89q.worldedit.event.platform.PlatformsRegisteredEvent;
import com.sk89q.worldedit.event.platform.PlayerInputEvent;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extension.platform.PlatformManager;
import com.sk89q.worldedit.internal.util.Substring;
import com.sk89q.worldedit.util.eventbus.EventBus;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;

import standin.fawe.StandInFawe;
import standin.fawe.StandInPlatform;

public class WorldEditPlugin extends JavaPlugin implements Listener {
    private static WorldEditPlugin instance;
    private StandInPlatform platform;

    public static WorldEditPlugin getInstance() { return instance; }

    @Override
    public void onEnable() {
        instance = this;
        getDataFolder().mkdirs();
        try {
            Fawe.set(new StandInFawe(this));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Brushes live in LocalSession here: the stand-in's items carry no NBT to persist them in.
        Settings.settings().EXPERIMENTAL.PERSISTENT_BRUSHES = false;
        platform = new StandInPlatform(this);
        PlatformManager manager = WorldEdit.getInstance().getPlatformManager();
        manager.register(platform);
        WorldEdit.getInstance().getEventBus().post(new PlatformsRegisteredEvent());
        WorldEdit.getInstance().getEventBus().post(new PlatformReadyEvent(platform));
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        // Only the platform is unregistered here; WorldEdit's Bukkit plug-in also unloads its
        // sessions on disable.
        if (platform != null) WorldEdit.getInstance().getPlatformManager().unregister(platform);
    }

    public BukkitPlayer wrapPlayer(Player player) { return new BukkitPlayer(player); }

    /** A WorldEdit command typed on the server goes to WorldEdit's event bus ("//set" as "/set ..."). */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String line = args.length == 0 ? label : label + " " + String.join(" ", args);
        WorldEdit.getInstance().getEventBus().post(new CommandEvent(wrapCommandSender(sender), line));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        CommandSuggestionEvent event = new CommandSuggestionEvent(wrapCommandSender(sender), alias + " " + String.join(" ", args));
        WorldEdit.getInstance().getEventBus().post(event);
        return event.getSuggestions().stream().map(Substring::getSubstring).toList();
    }

    public Actor wrapCommandSender(CommandSender sender) {
        if (sender instanceof Player p) return wrapPlayer(p);
        // Every sender that is not a player is refused here, console included; WorldEdit's Bukkit
        // plug-in wraps any other sender as a command-sender actor instead.
        throw new IllegalArgumentException("Only players use WorldEdit on the stand-in server");
    }

    /** A click with the held item: the block interaction first, then the tool's primary or secondary action. */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Whether game hooks are enabled is never checked here; WorldEdit's Bukkit listener
        // ignores clicks while the platform has them turned off.
        if (event.getHand() != EquipmentSlot.HAND || event.useItemInHand() == Event.Result.DENY) return;
        BukkitPlayer player = wrapPlayer(event.getPlayer());
        EventBus bus = WorldEdit.getInstance().getEventBus();
        Action action = event.getAction();
        if (event.getClickedBlock() != null) {
            BlockInteractEvent interact = new BlockInteractEvent(player, BukkitAdapter.adapt(event.getClickedBlock().getLocation()),
                    action.isLeftClick() ? Interaction.HIT : Interaction.OPEN);
            bus.post(interact);
            if (interact.isCancelled()) {
                event.setCancelled(true);
                return;
            }
        }
        PlayerInputEvent input = new PlayerInputEvent(player, action.isLeftClick()
                ? InputType.PRIMARY : InputType.SECONDARY);
        bus.post(input);
        if (input.isCancelled()) event.setCancelled(true);
    }
}
