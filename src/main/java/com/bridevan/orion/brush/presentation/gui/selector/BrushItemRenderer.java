/*
 * Turns one brush state into a menu item for the brush selector. render picks the display name:
 * states implementing Headerable supply their own header, others get one from their brush type.
 * Both paths append a status word (permanent or temporary) to the name, take parameter lore from
 * BrushDescriptionService with the formula collapsed, and add the same fixed block of
 * mouse-control hints. finalizeBuilder then builds the item on the brush's tool and makes it glow
 * when the brush is the session's selected one or is persistent.
 */
package com.bridevan.orion.brush.presentation.gui.selector;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.presentation.Headerable;
import com.bridevan.orion.framework.gui.common.GuiItemService;
import com.bridevan.orion.framework.gui.configurationlegacy.BrushListGuiConfig;
import com.bridevan.orion.framework.gui.configurationlegacy.CommonGuiConfig;
import com.bridevan.orion.framework.gui.session.GuiSession;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BrushItemRenderer {

    private final BrushListGuiConfig config;
    private final CommonGuiConfig commonGuiConfig;
    private final BrushDescriptionService descriptionService;

    @Inject
    public BrushItemRenderer(BrushListGuiConfig config, CommonGuiConfig commonGuiConfig, BrushDescriptionService descriptionService) {
        this.config = config;
        this.commonGuiConfig = commonGuiConfig;
        this.descriptionService = descriptionService;
    }

    public GuiItemService.ItemBuilder render(BrushState state, Player player, GuiSession session, BrushSelectorSession selectorSession) {
        if (state instanceof Headerable headered) {
            return renderHeadered(headered, state, selectorSession);
        }
        return buildUniversalItem(state, player, selectorSession);
    }

    private GuiItemService.ItemBuilder renderHeadered(Headerable headered, BrushState state, BrushSelectorSession selectorSession) {

        String statusText = resolveStatusText(state);

        String displayName = headered.getDisplayHeader() + " " + statusText;

        // The lore is copied into a new list before the control lines are appended.
        List<String> lore = new ArrayList<>(descriptionService.getParameters(state, null, false));

        appendControls(lore, state);

        return finalizeBuilder(state, displayName, lore, selectorSession);
    }

    private GuiItemService.ItemBuilder finalizeBuilder(BrushState state, String displayName, List<String> lore, BrushSelectorSession selectorSession) {
        GuiItemService.ItemBuilder builder = new GuiItemService.ItemBuilder(state.getTool())
            .name(displayName)
            .lore(lore);

        // Either condition alone makes the item glow; the selected key is compared with the
        // state's storage key, and a null selection falls through to the persistence check.
        if (selectorSession.getSelectedBrushKey() != null && selectorSession.getSelectedBrushKey().equals(state.getStorageKey())) {
            builder.glow();
        } else if (state.isPersistent()) {
            builder.glow();
        }
        return builder;
    }

    private void appendControls(List<String> lore, BrushState state) {
        // The blank line separates the parameter lines from the control hints.
        lore.add(" ");
        lore.add("  §fLMB §7- Equip brush");
        lore.add("  §fDouble LMB §7- Move brush");
        appendSortPriorityControlHint(lore, state, state.getSortPriority());
        lore.add("  §fRMB §7- Delete brush");
        lore.add("  §fShift+RMB §7- Open Settings");
    }

    /**
     * A sort priority of exactly 1 shows the "Make permanent" hint; any other value, including 0
     * or 2, shows "Make temporary".
     */
    private void appendSortPriorityControlHint(List<String> lore, BrushState state, int level) {
        if (level == 1) {
            lore.add("  §fShift+LMB §7- Make permanent");
        } else {
            lore.add("  §fShift+LMB §7- Make temporary");
        }
    }

    private boolean isDefaultPreset(BrushState state) {
        return false;
    }

    /**
     * Persistent states always show the permanent status text; the others show the default or
     * temporary text depending on isDefaultPreset.
     */
    private String resolveStatusText(BrushState state) {
        if (state.isPersistent()) {
            return config.status().getPerm();
        } else {

            return isDefaultPreset(state) ?
                config.status().getDefault() : config.status().getTemp();
        }
    }

    private GuiItemService.ItemBuilder buildUniversalItem(BrushState state, Player player, BrushSelectorSession selectorSession) {
        String baseName = resolveUniversalBaseName(state);
        String statusLine = resolveStatusText(state);
        String localName = baseName + " " + statusLine;

        List<String> lore = new ArrayList<>(descriptionService.getParameters(state, player, false));

        appendControls(lore, state);

        return finalizeBuilder(state, localName, lore, selectorSession);
    }

    /**
     * COPY, PLUMP and CRYSTAL take their headers from configuration; any other type uses gold text
     * plus the class's simple name with "BrushState" removed, so a class named SphereBrushState
     * would show as "Sphere".
     */
    private String resolveUniversalBaseName(BrushState state) {
        return switch (state.getBrushType()) {
            case COPY -> config.headers().getCopy();
            case PLUMP -> config.headers().getPlump();
            case CRYSTAL -> config.headers().getCrystal();
            default -> "§6" + state.getClass().getSimpleName().replace("BrushState", "");
        };
    }
}
