// Stand-in for Bukkit's HumanEntity: identity, position, inventory, cursor and the open menu.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity implements InventoryHolder {
    private final UUID uuid;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView craftingView = new InventoryView(new Inventory(this, 5, "Crafting"), this);
    private Location location;
    private ItemStack cursor;
    private InventoryView openView = craftingView;
    /**
     * Always CREATIVE, since nothing here changes it; Bukkit reports the entity's current game
     * mode.
     */
    private GameMode gameMode = GameMode.CREATIVE;

    public HumanEntity(UUID uuid, String name, Location location) {
        this.uuid = uuid;
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }

    public String getName() { return name; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    /**
     * Only replaces the stored location and always reports success; Bukkit fires a teleport event
     * for players and returns false when it is cancelled.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public GameMode getGameMode() { return gameMode; }

    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor; }

    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item; }

    public InventoryView getOpenInventory() { return openView; }

    /** Closes what is open (firing its close event) and opens the given inventory. */
    public InventoryView openInventory(Inventory inventory) {
        if (openView != craftingView) closeInventory();
        openView = new InventoryView(inventory, this);
        if (this instanceof Player p) Bukkit.getServer().menuOpened(p, openView);
        return openView;
    }

    public void closeInventory() {
        if (openView == craftingView) return;
        InventoryView closing = openView;
        openView = craftingView;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }
}
