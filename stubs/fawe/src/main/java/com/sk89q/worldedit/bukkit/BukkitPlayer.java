// Stand-in for FAWE's BukkitPlayer: WorldEdit's actor for a stand-in server Player (position,
// held item, permissions, session key, messages).
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.blocks.BaseItemStack;
import com.sk89q.worldedit.entity.BaseEntity;
import com.sk89q.worldedit.extension.platform.AbstractPlayerActor;
import com.sk89q.worldedit.extent.inventory.BlockBag;
import com.sk89q.worldedit.session.SessionKey;
import com.sk89q.worldedit.util.HandSide;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.util.formatting.WorldEditText;
import com.sk89q.worldedit.util.formatting.text.Component;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.gamemode.GameMode;
import com.sk89q.worldedit.world.gamemode.GameModes;

import java.util.Locale;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BukkitPlayer extends AbstractPlayerActor {
    private final Player player;

    public BukkitPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() { return player; }

    @Override
    public UUID getUniqueId() { return player.getUniqueId(); }

    @Override
    public String getName() { return player.getName(); }

    @Override
    public BaseItemStack getItemInHand(HandSide side) {
        ItemStack item = side == HandSide.MAIN_HAND ? player.getInventory().getItemInMainHand()
                : player.getInventory().getItemInOffHand();
        return new BaseItemStack(BukkitAdapter.asItemType(item.getType()), item.getAmount());
    }

    @Override
    public void giveItem(BaseItemStack item) {
        player.getInventory().addItem(new ItemStack(BukkitAdapter.adapt(item.getType()), item.getAmount()));
    }

    /**
     * Always null in this stub, whereas FAWE's BukkitPlayer returns a block bag over the player's
     * inventory.
     */
    @Override
    public BlockBag getInventoryBlockBag() { return null; }

    @Override
    public GameMode getGameMode() { return GameModes.get(player.getGameMode().name().toLowerCase(Locale.ROOT)); }

    @Override
    public Location getLocation() { return BukkitAdapter.adapt(player.getLocation()); }

    @Override
    public boolean setLocation(Location location) { return player.teleport(BukkitAdapter.adapt(location)); }

    @Override
    public World getWorld() { return BukkitAdapter.adapt(player.getWorld()); }

    @Override
    public boolean hasPermission(String permission) { return player.hasPermission(permission); }

    @Override
    public void setPermission(String permission, boolean value) { player.setPermission(permission, value); }

    /**
     * No groups in this stub; FAWE asks its permissions resolver for the player's groups.
     */
    @Override
    public String[] getGroups() { return new String[0]; }

    @Override
    public void printRaw(String msg) {
        for (String line : msg.split("\n")) player.sendMessage(line);
    }

    @Override
    public void print(String msg) { printRaw("\u00A7d" + msg); }

    @Override
    public void printDebug(String msg) { printRaw("\u00A77" + msg); }

    @Override
    public void printError(String msg) { printRaw("\u00A7c" + msg); }

    @Override
    public void print(Component component) { printRaw(WorldEditText.reduceToText(component, getLocale())); }

    /**
     * Shows nothing in this stub; FAWE sends the title and subtitle to the player.
     */
    @Override
    public void sendTitle(Component title, Component sub) {
    }

    /**
     * Fixed to US English here; FAWE uses the locale the player's client reports.
     */
    @Override
    public Locale getLocale() { return Locale.US; }

    @Override
    public BaseEntity getState() { return null; }

    @Override
    public <T> T getFacet(Class<? extends T> cls) { return null; }

    @Override
    public SessionKey getSessionKey() {
        return new SessionKey() {
            @Override
            public String getName() { return player.getName(); }

            @Override
            public boolean isActive() { return player.isOnline(); }

            @Override
            public boolean isPersistent() { return true; }

            @Override
            public UUID getUniqueId() { return player.getUniqueId(); }
        };
    }
}
