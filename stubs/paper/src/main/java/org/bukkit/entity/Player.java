// Stand-in for Paper's Player: permissions, messages kept for the runner and tests (legacy
// strings, Adventure components, action bar), sneaking, ray tracing and the client's command list.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Player extends HumanEntity implements CommandSender {
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private final List<Component> components = new ArrayList<>();
    private final List<String> clientCommands = new ArrayList<>();
    private Consumer<String> output = s -> { };
    private boolean op;
    private boolean online = true;
    /**
     * Never set anywhere here, so isSneaking() is always false; Bukkit reflects the client's sneak
     * state.
     */
    private boolean sneaking;

    public Player(UUID uuid, String name, Location location, boolean op) {
        super(uuid, name, location);
        this.op = op;
    }

    // ---- permissions
    @Override
    public boolean isOp() { return op; }

    /** A node set on the player wins; else the plugin.yml default; undeclared nodes are for ops. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node.toLowerCase());
        if (set != null) return set;
        return Bukkit.getServer().permissionDefault(node, op);
    }

    public void setPermission(String node, boolean value) { permissions.put(node.toLowerCase(), value); }

    // ---- messages
    public void setOutput(Consumer<String> output) { this.output = output; }

    @Override
    public void sendMessage(String message) {
        synchronized (messages) {
            messages.add(message);
        }
        output.accept("[chat] " + message);
    }

    public void sendMessage(String... lines) {
        for (String line : lines) sendMessage(line);
    }

    @Override
    public void sendMessage(Component message) {
        synchronized (messages) {
            components.add(message);
        }
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    private void actionBar(String text) {
        synchronized (messages) {
            actionBars.add(text);
        }
        output.accept("[action bar] " + text);
    }

    /** Chat lines received so far (legacy text; components as plain text). */
    public List<String> getReceivedMessages() {
        synchronized (messages) {
            return List.copyOf(messages);
        }
    }

    public List<Component> getReceivedComponents() {
        synchronized (messages) {
            return List.copyOf(components);
        }
    }

    public List<String> getReceivedActionBars() {
        synchronized (messages) {
            return List.copyOf(actionBars);
        }
    }

    public Spigot spigot() { return new Spigot(); }

    /** Stand-in for Player.Spigot: BungeeCord chat components. */
    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... parts) {
            String text = BaseComponent.toLegacyText(parts);
            if (type == ChatMessageType.ACTION_BAR) actionBar(text);
            else Player.this.sendMessage(text);
        }

        public void sendMessage(BaseComponent... parts) { sendMessage(ChatMessageType.CHAT, parts); }
    }

    // ---- state
    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    public boolean isSneaking() { return sneaking; }

    public String getDisplayName() { return getName(); }

    /**
     * A fixed 1.62 above the feet; Bukkit's eye height changes with pose, lower while sneaking or
     * swimming.
     */
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    /**
     * Empty body: nothing is resent, where Bukkit pushes the whole inventory to the client again.
     */
    public void updateInventory() {
    }

    /** Sends the client its command list: every label the player may use, after plugins edit it. */
    public void updateCommands() {
        List<String> labels = new ArrayList<>();
        Bukkit.getCommandMap().getKnownCommands().forEach((label, cmd) -> {
            if (cmd.testPermissionSilent(this)) labels.add(label);
        });
        Bukkit.getPluginManager().callEvent(new PlayerCommandSendEvent(this, labels));
        synchronized (clientCommands) {
            clientCommands.clear();
            clientCommands.addAll(labels);
        }
    }

    public List<String> getClientCommands() {
        synchronized (clientCommands) {
            return List.copyOf(clientCommands);
        }
    }

    /** Steps along the look direction from the eyes to the first block that is not air. */
    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode mode) {
        Location eye = getEyeLocation();
        Vector dir = eye.getDirection();
        int lastX = eye.getBlockX();
        int lastY = eye.getBlockY();
        int lastZ = eye.getBlockZ();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            double x = eye.getX() + dir.getX() * d;
            double y = eye.getY() + dir.getY() * d;
            double z = eye.getZ() + dir.getZ() * d;
            Block block = getWorld().getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            if (!block.getType().isAir()) {
                BlockFace face = BlockFace.SELF;
                for (BlockFace f : BlockFace.values()) {
                    if (block.getX() + f.getModX() == lastX && block.getY() + f.getModY() == lastY && block.getZ() + f.getModZ() == lastZ) face = f;
                }
                return new RayTraceResult(block, face);
            }
            lastX = block.getX();
            lastY = block.getY();
            lastZ = block.getZ();
        }
        return null;
    }

}
