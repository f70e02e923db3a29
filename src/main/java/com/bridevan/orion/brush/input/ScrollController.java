/*
 * Lets players in scroll mode adjust the held brush with the hotbar wheel and cycle what the wheel
 * controls with the swap-hand key. Both handlers check the GUI session's scroll-mode flag. They
 * then require the held tool's brush state to be ScrollActionable with at least one active scroll
 * action before cancelling the vanilla event. A scroll becomes a direction of plus or minus one,
 * then dispatches on the current action to change scale, size, per-axis values or rotation, with
 * the axis taken from where the player looks. The result is shown on the action bar.
 */
package com.bridevan.orion.brush.input;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.capabilities.AxisScalable;
import com.bridevan.orion.brush.data.capabilities.AxisSizeable;
import com.bridevan.orion.brush.data.capabilities.Rotatable;
import com.bridevan.orion.brush.data.capabilities.Scalable;
import com.bridevan.orion.brush.data.capabilities.ScrollActionable;
import com.bridevan.orion.brush.data.capabilities.Sizeable;
import com.bridevan.orion.brush.data.enums.ScrollAction;
import com.bridevan.orion.brush.fawe.FaweIntegrationService;
import com.bridevan.orion.brush.services.BrushRotationService;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.data.MainConfig;
import com.bridevan.orion.framework.gui.session.GuiStateManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.framework.message.OrionMessage;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.WorldEdit;

import java.util.Locale;
import java.util.Set;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

@Singleton
public class ScrollController implements Listener {

    private final BrushStateManager stateManager;
    private final MainConfig mainConfig;
    private final MessageManager messageManager;
    private final FaweIntegrationService faweIntegrationService;
    private final GuiStateManager sessionManager;
    private final BrushRotationService brushRotationService;

    @Inject
    public ScrollController(GuiStateManager sessionManager,
            BrushStateManager stateManager,
            MainConfig mainConfig,
            MessageManager messageManager,
            FaweIntegrationService faweIntegrationService,
            BrushRotationService brushRotationService) {
        this.stateManager = stateManager;
        this.mainConfig = mainConfig;
        this.messageManager = messageManager;
        this.faweIntegrationService = faweIntegrationService;
        this.sessionManager = sessionManager;
        this.brushRotationService = brushRotationService;
    }

    // --- EVENT LISTENERS ---

    @EventHandler
    public void onSlotChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();

        // 1. Check if Scroll Mode is enabled
        if (!sessionManager.getSession(player).isScrollModeEnabled()) return;

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR)
            return;

        // 2. Resolve Scrollable State (Returns null if none or capability missing)
        ScrollActionable state = getScrollableState(player, item.getType());
        if (state == null)
            return;

        // 3. Skip when no scroll actions are active
        if (state.getActiveScrollActions().isEmpty())
            return;

        // 4. Calculate Direction
        int direction = calculateScrollDirection(event.getPreviousSlot(), event.getNewSlot());
        // Zero means a jump such as a number-key press; returning before setCancelled lets that
        // slot change go through normally.
        if (direction == 0)
            return;

        // 5. Execute
        event.setCancelled(true);
        handleScroll(player, state, direction);
    }

    @EventHandler
    public void onSwapHand(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        if (!sessionManager.getSession(player).isScrollModeEnabled())
            return;

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR)
            return;

        ScrollActionable state = getScrollableState(player, item.getType());
        if (state == null)
            return;

        if (state.getActiveScrollActions().isEmpty())
            return;

        // Cancelling stops the items from swapping hands; the key only moves to the next scroll
        // action.
        event.setCancelled(true);
        cycleScrollMode(player, state);
    }

    // --- CORE LOGIC ---

    /**
     * Resolves the active brush and returns it if it supports scrolling.
     * Returns null if no brush is active or if it doesn't implement scrolling.
     */
    private ScrollActionable getScrollableState(Player player, Material tool) {
        // Any state not implementing ScrollActionable is treated as having no scroll support.
        BrushState activeState = stateManager.resolveActiveState(player, tool);
        if (activeState instanceof ScrollActionable)
            return (ScrollActionable) activeState;
        return null;
    }

    private int calculateScrollDirection(int oldSlot, int newSlot) {
        // Adjacent-slot moves are inverted: 3 to 4 gives diff 1 and returns -1, and 4 to 3 returns
        // +1. Wrapping around the hotbar gives a difference of 8 with the opposite sign, so 8 to 0
        // gives -8 and returns -1, the same as a forward step. Any other jump larger than 2
        // returns 0.
        int diff = newSlot - oldSlot;
        int absDiff = Math.abs(diff);

        if (absDiff == 8)
            return (diff > 0) ? 1 : -1;
        if (absDiff > 2)
            return 0;

        int rawDir = (diff > 0) ? 1 : -1;
        return -rawDir;
    }

    private void cycleScrollMode(Player player, ScrollActionable state) {
        // The state picks the next action itself; the message then reports whichever action it
        // landed on.
        state.cycleNextScrollAction();

        ScrollAction next = state.getCurrentScrollAction();
        String modeName = getScrollActionName(next);

        sendActionBar(player, messageManager.get(OrionMessage.SCROLL_MODE_CHANGED).replace("{0}", modeName));
    }

    private void handleScroll(Player player, ScrollActionable state, int direction) {
        // Sneaking multiplies each step by 5, and for rotation it switches the step from 15 to 45
        // degrees.
        double shiftMult = player.isSneaking() ? 5.0 : 1.0;
        ScrollAction current = validateCurrentScrollAction(player, state);

        if (current == null)
            return;

        Location playerLoc = player.getLocation();
        Vector playerDir = playerLoc.getDirection();
        // Axis and sign are computed for every action, though only the axis and rotation handlers
        // use them.
        String axis = getDominantAxis(playerDir);
        int axisSign = getAxisSign(playerDir, axis);

        switch (current) {
            case SCALE:
                handleScaleScroll(player, state, direction, shiftMult);
                break;
            case SIZE:
                handleSizeScroll(player, state, direction, shiftMult);
                break;
            case SCALE_AXIS:
                handleScaleAxisScroll(player, state, direction, shiftMult, axis);
                break;
            case SIZE_AXIS:
                handleSizeAxisScroll(player, state, direction, shiftMult, axis);
                break;
            case ROTATION:
                handleRotationScroll(player, state, direction, shiftMult, axis, axisSign);
                break;
            case BUFFER_SLOT:
                handleBufferSlotScroll(player, state, direction);
                break;
        }
    }

    private ScrollAction validateCurrentScrollAction(Player player, ScrollActionable state) {
        ScrollAction current = state.getCurrentScrollAction();
        Set<ScrollAction> active = state.getActiveScrollActions();
        if (current == null || active == null || active.isEmpty())
            return null;

        // If the current action is no longer active, the first action the set's iterator yields
        // becomes current, and the player is told of the reset before the scroll is applied with
        // it.
        if (!active.contains(current)) {
            current = active.iterator().next();
            state.setCurrentScrollAction(current);
            String modeName = getScrollActionName(current);
            sendActionBar(player, messageManager.get(OrionMessage.SCROLL_MODE_RESET).replace("{0}", modeName));
        }
        return current;
    }

    private void handleScaleScroll(Player player, ScrollActionable state, int direction, double shiftMult) {
        // Each handler returns silently if the state lacks the matching capability, so an active
        // but unsupported action does nothing and sends no message.
        if (!(state instanceof Scalable))
            return;
        Scalable scalable = (Scalable) state;

        // Each notch moves scale by 0.1, or 0.5 when sneaking; a scale of 1.0 with direction -1
        // while sneaking gives 0.5, and the next line keeps it at 0.1 or above.
        double val = scalable.getScale() + (direction * 0.1 * shiftMult);
        val = Math.max(0.1, val); // Min clamp
        scalable.setScale(val);

        sendActionBar(player, messageManager.get(OrionMessage.SCROLL_SCALE).replace("{0}", format(val)));
    }

    private void handleSizeScroll(Player player, ScrollActionable state, int direction, double shiftMult) {
        if (!(state instanceof Sizeable))
            return;
        Sizeable sizeable = (Sizeable) state;

        // Sync with FAWE limits
        double limit = WorldEdit.getInstance().getConfiguration().maxBrushRadius;
        // Each notch adds or removes 1, or 5 when sneaking; size 98 with a +5 step and a limit of
        // 100 is clamped to 100 on the next line.
        double val = sizeable.getSize() + (direction * 1.0 * shiftMult);

        // Clamp between 0.1 and FAWE Max
        val = Math.max(0.1, Math.min(val, limit));
        sizeable.setSize(val);

        // Sync to FAWE session (if applicable)
        if (state instanceof BrushState) {
            BrushState bs = (BrushState) state;

            // The session takes a whole number, so a size of 2.5 is sent as 3 while the brush
            // state keeps 2.5.
            faweIntegrationService.setBrushSize(player, bs.getTool(), (int) Math.round(val));
        }

        sendActionBar(player, messageManager.get(OrionMessage.SCROLL_RADIUS).replace("{0}", format(val)));
    }

    private void handleScaleAxisScroll(Player player, ScrollActionable state, int direction, double shiftMult, String axis) {
        if (!(state instanceof AxisScalable))
            return;
        AxisScalable axisScalable = (AxisScalable) state;

        // updateAxisScale applies the 0.1 or 0.5 delta to the named axis and returns the value
        // that is then shown.
        double val = axisScalable.updateAxisScale(axis, direction * 0.1 * shiftMult);
        sendActionBar(player, messageManager.get(OrionMessage.SCROLL_SCALE_AXIS)
                .replace("{0}", axis)
                .replace("{1}", format(val)));
    }

    private void handleSizeAxisScroll(Player player, ScrollActionable state, int direction, double shiftMult, String axis) {
        if (!(state instanceof AxisSizeable))
            return;
        AxisSizeable axisSizeable = (AxisSizeable) state;

        double val = axisSizeable.updateAxisSize(axis, direction * 1.0 * shiftMult);
        // Per-axis sizes are shown without decimals, unlike the two-decimal scale and radius
        // values.
        String formattedVal = String.format(Locale.ROOT, "%.0f", val);

        sendActionBar(player, messageManager.get(OrionMessage.SCROLL_SCALE_AXIS)
                .replace("{0}", axis)
                .replace("{1}", formattedVal));
    }

    private void handleRotationScroll(Player player, ScrollActionable state, int direction, double shiftMult, String axis, int axisSign) {
        if (!(state instanceof Rotatable))
            return;
        Rotatable rotatable = (Rotatable) state;

        // Only whether shiftMult exceeds 1 matters here, so the step is 15 or 45 degrees whatever
        // the multiplier's size.
        int rotStep = (shiftMult > 1.0) ? 45 : 15;
        // axisSign flips the delta by look direction: looking along negative X with direction +1
        // gives -15.
        int delta = direction * rotStep * axisSign;
        int newVal = applyRotationDelta(player, rotatable, axis, delta);

        String rotMsg = formatRotationMessage(axis, newVal);
        sendActionBar(player, messageManager.get(OrionMessage.SCROLL_ROTATION_BASE).replace("{0}", rotMsg));
    }

    private void handleBufferSlotScroll(Player player, ScrollActionable state, int direction) {
    }

    // --- HELPER METHODS ---

    private int applyRotationDelta(Player player, Rotatable rotatable, String axis, int delta) {
        String action;
        // Maps the look axis to a rotation name for the rotation service: Y to YAW, Z to PITCH,
        // and X to ROLL.
        switch (axis) {
            case "Y":
                action = "YAW";
                break;
            case "Z":
                action = "PITCH";
                break;
            default:
                action = "ROLL";
                break;
        }

        brushRotationService.applyBrushRotation(player, rotatable, action, delta);

        return 0;
    }

    private String formatRotationMessage(String axis, int newVal) {
        if (axis.equals("Y"))
            return messageManager.get(OrionMessage.SCROLL_AXIS_Y).replace("{0}", String.valueOf(newVal));
        else if (axis.equals("Z"))
            return messageManager.get(OrionMessage.SCROLL_AXIS_X).replace("{0}", String.valueOf(newVal));
        else
            return messageManager.get(OrionMessage.SCROLL_AXIS_Z).replace("{0}", String.valueOf(newVal));
    }

    private String getScrollActionName(ScrollAction action) {
        // Unlisted actions fall back to the enum constant's name.
        switch (action) {
            case SCALE:
                return messageManager.get(OrionMessage.ACTION_SCALE);
            case SIZE:
                return messageManager.get(OrionMessage.ACTION_RADIUS);
            case SCALE_AXIS:
                return messageManager.get(OrionMessage.ACTION_SCALE_AXIS);
            case SIZE_AXIS:
                return messageManager.get(OrionMessage.ACTION_SCALE_AXIS);
            case ROTATION:
                return messageManager.get(OrionMessage.ACTION_ROTATION);
            case BUFFER_SLOT:
                return messageManager.get(OrionMessage.ACTION_BUFFER_SLOT);
            default:
                return action.name();
        }
    }

    private String getDominantAxis(Vector dir) {
        double x = Math.abs(dir.getX());
        double y = Math.abs(dir.getY());
        double z = Math.abs(dir.getZ());

        // Y wins only when it dominates both other axes
        if (y > x && y > z)
            return "Y";

        // Compare X vs Z
        if (x > z)
            return "X";
        return "Z";
    }

    private int getAxisSign(Vector dir, String axis) {
        if (axis.equals("X")) {
            return (dir.getX() >= 0) ? 1 : -1;
        } else if (axis.equals("Y")) {
            // The Y sign is reversed: looking up (Y >= 0) gives -1 and looking down gives +1,
            // while X and Z follow their own sign, with zero counting as positive.
            return (dir.getY() >= 0) ? -1 : 1;
        } else { // Z
            return (dir.getZ() >= 0) ? 1 : -1;
        }
    }

    private String format(double val) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the server's default locale.
        return String.format(Locale.ROOT, "%.2f", val);
    }

    private void sendActionBar(Player p, String msg) {
        // Sent through the Spigot chat API so the text appears above the hotbar instead of in
        // chat.
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
    }
}
