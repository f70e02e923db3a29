/*
 * Holds the collaborators and defaults for setting up a brush. Its one helper frees a tool by
 * clearing Orion's stored settings for it and then any external brush bound to it, both through
 * BrushStateManager. The constants give a default anchor mode, a copy range and the identity
 * rotation.
 */
package com.bridevan.orion.brush.services;

import com.bridevan.orion.brush.fawe.FaweIntegrationService;
import com.bridevan.orion.brush.state.BrushStateManager;
import com.bridevan.orion.framework.message.MessageManager;
import com.google.inject.Inject;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class BrushSetupService {

    private final BrushStateManager stateManager;

    @SuppressWarnings("unused")
    private final MessageManager messageManager;
    @SuppressWarnings("unused")
    private final FaweIntegrationService faweIntegrationService;
    @SuppressWarnings("unused")
    private final SmartMaterialParser materialParser;

    @Inject
    public BrushSetupService(
            BrushStateManager stateManager,
            MessageManager messageManager,
            FaweIntegrationService faweIntegrationService,
            SmartMaterialParser materialParser) {
        this.stateManager = stateManager;
        this.messageManager = messageManager;
        this.faweIntegrationService = faweIntegrationService;
        this.materialParser = materialParser;
    }

    /**
     * Settings are removed before external brushes are unbound, which matches the order used in
     * BrushPreconditionService.
     */
    @SuppressWarnings("unused")
    private void unbindConflicting(Player p, Material tool) {
        stateManager.removeBrushSettings(p, tool);
        stateManager.unbindExternalBrushes(p, tool);
    }

    @SuppressWarnings("unused")
    private static final String DEFAULT_ANCHOR_MODE = "below";
    @SuppressWarnings("unused")
    private static final int DEFAULT_COPY_RANGE = 200;
    /**
     * This is the same identity value that BrushRotationService writes on RESET.
     */
    @SuppressWarnings("unused")
    private static final double[] IDENTITY_MATRIX = {1, 0, 0, 0, 1, 0, 0, 0, 1};
}
