/*
 * Reads and changes a player's brush state held in the session's SessionBrushData: brushes bound
 * to a tool Material, and unbound brushes looked up by id. Each call first gets the player's
 * session and returns null, false or an empty list when the player, session or key is missing. New
 * states are checked against BrushStateRegistry by simple name. States made by
 * getOrCreateBrushSettings or added unbound get an order index one above the current maximum.
 * Tool-bound changes are reported to FaweIntegrationService.
 */
package com.bridevan.orion.brush.state;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.fawe.FaweIntegrationService;
import com.bridevan.orion.framework.data.MainConfig;
import com.bridevan.orion.framework.session.OrionSessionManager;
import com.bridevan.orion.framework.session.data.OrionPlayerSession;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class BrushStateManager {

    private final MainConfig mainConfig;
    private final OrionSessionManager orionSessionManager;
    private final FaweIntegrationService faweIntegrationService;
    private final BrushStateRegistry stateRegistry;

    @Inject
    public BrushStateManager(MainConfig mainConfig,
                             OrionSessionManager orionSessionManager,
                             FaweIntegrationService faweIntegrationService,
                             BrushStateRegistry stateRegistry) {
        this.mainConfig = mainConfig;
        this.orionSessionManager = orionSessionManager;
        this.faweIntegrationService = faweIntegrationService;
        this.stateRegistry = stateRegistry;
    }

    public void shutdown() {
    }

    private OrionPlayerSession getValidSession(Player player) {
        if (player == null) return null;
        // The session manager's result may be null, and every caller checks for that before use.
        return orionSessionManager.getSession(player);
    }

    /**
     * Fail-Fast validation: prevents data loss from unregistered brush state classes.
     * A missing registration would cause silent data loss on the next save/restore
     * cycle, because BrushStateGson cannot resolve the class_type discriminator.
     */
    private void validateStateRegistration(BrushState state) {
        if (state == null) return;
        String className = state.getClass().getSimpleName();
        // Checking by simple name matches what BrushStateGson writes as class_type, so the
        // class_type saved for a state that passes here will be found in the registry on load.
        if (stateRegistry.getClass(className) == null) {
            throw new IllegalStateException(
                    "Unregistered brush state: '" + className + "'. " +
                    "Add it to Guice Multibinder to prevent data loss."
            );
        }
    }

    public <T extends BrushState> T getBrushSettings(Player player, Material tool, Class<T> clazz) {
        OrionPlayerSession session = getValidSession(player);
        if (session == null || tool == null) return null;

        BrushState state = session.getComponent(SessionBrushData.class).getBrushSettings(tool);
        // A state stored under the tool but of another class gives null, not an exception.
        return clazz.isInstance(state) ? clazz.cast(state) : null;
    }

    public <T extends BrushState> T getOrCreateBrushSettings(Player player, Material tool, Class<T> clazz, Supplier<T> factory) {
        OrionPlayerSession session = getValidSession(player);
        if (session == null || tool == null) return null;

        BrushState existing = session.getComponent(SessionBrushData.class).getBrushSettings(tool);
        // An existing state of the wrong class is not returned; below, a new state from the
        // factory replaces it.
        if (clazz.isInstance(existing)) {
            return clazz.cast(existing);
        }

        T newState = factory.get();
        // Validation runs before anything is stored, so an unregistered factory result throws and
        // leaves the session unchanged.
        validateStateRegistration(newState);
        // The order index is one above the highest among tool-bound brushes, or 0 when there are
        // none: indexes 0, 3 and 1 give 4.
        int maxOrder = session.getComponent(SessionBrushData.class).getBrushesData().values().stream()
                .mapToInt(BrushState::getOrderIndex)
                .max()
                .orElse(-1);
        newState.setOrderIndex(maxOrder + 1);
        session.getComponent(SessionBrushData.class).putBrushSettings(tool, newState);
        // Each tool-bound write in this class marks the tool's slot as pending with the FAWE
        // integration.
        faweIntegrationService.markSlotPending(player, tool);
        return newState;
    }

    public void putBrushSettings(Player player, Material tool, BrushState state) {
        OrionPlayerSession session = getValidSession(player);
        // A null state is ignored instead of clearing the tool; use removeBrushSettings to clear
        // it.
        if (session == null || tool == null || state == null) return;
        validateStateRegistration(state);
        session.getComponent(SessionBrushData.class).putBrushSettings(tool, state);
        faweIntegrationService.markSlotPending(player, tool);
    }

    /**
     * Installs brush state like {@link #putBrushSettings} and additionally records the
     * slot receipt with the FAWE integration.
     */
    public void putSyncedBrushSettings(Player player, Material tool, BrushState state) {
        // The slot is marked pending first, and only then is the receipt recorded.
        putBrushSettings(player, tool, state);
        faweIntegrationService.recordSlotReceipt(player, tool);
    }

    /**
     * @return {@code true} if a brush state was actually removed from the session.
     */
    public boolean removeBrushSettings(Player player, Material tool) {
        OrionPlayerSession session = getValidSession(player);
        if (session == null || tool == null) return false;

        // forgetSlotReceipt runs only when a state existed, so removing from an empty tool touches
        // neither the session nor the integration.
        if (session.getComponent(SessionBrushData.class).getBrushSettings(tool) != null) {
            session.getComponent(SessionBrushData.class).removeBrushSettings(tool);
            // Explicit removal also drops the slot receipt.
            faweIntegrationService.forgetSlotReceipt(player, tool);
            return true;
        }
        return false;
    }

    public BrushState resolveActiveState(Player player, Material tool) {
        OrionPlayerSession session = getValidSession(player);
        if (session == null || tool == null) return null;
        return session.getComponent(SessionBrushData.class).getBrushSettings(tool);
    }

    public void putUnboundBrush(Player player, BrushState state) {
        OrionPlayerSession session = getValidSession(player);
        // An unbound brush needs an id because getUnboundBrush looks it up by that id; without
        // one, the call does nothing.
        if (session == null || state == null || state.getId() == null) return;
        validateStateRegistration(state);
        // Unbound order indexes are counted apart from tool-bound ones and start at 0.
        int maxOrder = session.getComponent(SessionBrushData.class).getUnboundBrushes().values().stream()
                .mapToInt(BrushState::getOrderIndex)
                .max()
                .orElse(-1);
        state.setOrderIndex(maxOrder + 1);
        session.getComponent(SessionBrushData.class).putUnboundBrush(state);
    }

    public BrushState getUnboundBrush(Player player, String id) {
        OrionPlayerSession session = getValidSession(player);
        if (session == null || id == null) return null;

        return session.getComponent(SessionBrushData.class).getUnboundBrush(id);
    }

    public List<BrushState> getAllUnboundBrushes(Player player) {
        OrionPlayerSession session = getValidSession(player);
        if (session == null) return new ArrayList<>();
        // A new list is returned, so callers can change it without touching the session's map.
        return new ArrayList<>(session.getComponent(SessionBrushData.class).getUnboundBrushes().values());
    }

    public List<BrushState> getAllActiveBrushes(Player player) {
        OrionPlayerSession session = getValidSession(player);
        if (session == null) return new ArrayList<>();
        return new ArrayList<>(session.getComponent(SessionBrushData.class).getBrushesData().values());
    }

    public MainConfig getGenericConfig() {
        return mainConfig;
    }

    public void cleanupSession(UUID uuid) {
    }

    /**
     * Strips an external (FAWE) brush binding from {@code tool}; air and block tools are skipped.
     *
     * <p>The plugin's own brush state is left untouched.
     */
    public void unbindExternalBrushes(Player p, Material tool) {
        if (tool == null || tool.isAir() || tool.isBlock()) return;
        faweIntegrationService.unbindFaweBrushSilently(p, tool);
    }
}
