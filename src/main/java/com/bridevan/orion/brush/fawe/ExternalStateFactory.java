/*
 * Builds the stored BrushState for an external brush command and picks a concrete state class from
 * the command label and alias. An EzEdits label takes precedence over everything else. Otherwise
 * FaweIntegrationService identifies the provider and whether the alias is a tool or supports
 * constructs, and FaweBrushRegistry classifies tools further. Every created state has its provider
 * set before it is returned. A null alias is replaced by a fixed default so that later lookups
 * receive a non-null name.
 */
package com.bridevan.orion.brush.fawe;

import com.bridevan.orion.brush.data.BrushState;
import com.bridevan.orion.brush.data.enums.BrushProvider;
import com.bridevan.orion.brush.fawe.data.ArceonBoulderState;
import com.bridevan.orion.brush.fawe.data.ArceonBrushState;
import com.bridevan.orion.brush.fawe.data.ArceonConstructBrushState;
import com.bridevan.orion.brush.fawe.data.EzEditsBrushState;
import com.bridevan.orion.brush.fawe.data.FaweBrushState;
import com.bridevan.orion.brush.fawe.data.FaweConstructBrushState;
import com.bridevan.orion.brush.fawe.data.FaweFloodToolState;
import com.bridevan.orion.brush.fawe.data.FaweReplToolState;
import com.bridevan.orion.brush.fawe.data.FaweStackerToolState;
import com.bridevan.orion.brush.fawe.data.FaweToolState;
import com.bridevan.orion.brush.fawe.registry.FaweBrushRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.Material;

@Singleton
public class ExternalStateFactory {

    /**
     * Used as the alias whenever the caller passes null, so registry lookups and setFaweBrushName
     * receive a non-null name.
     */
    private static final String DEFAULT_ALIAS = "unknown";
    /**
     * Arceon alias that gets its own state class; it is compared ignoring case.
     */
    private static final String BOULDER_ALIAS = "boulder";

    private final FaweIntegrationService integrationService;
    private final FaweBrushRegistry aliasManager;

    @Inject
    public ExternalStateFactory(FaweIntegrationService integrationService, FaweBrushRegistry aliasManager) {
        this.integrationService = integrationService;
        this.aliasManager = aliasManager;
    }

    /**
     * Decision order is EzEdits label, tool alias, Arceon provider, then FAWE. For example, label
     * "//br" with a non-Arceon, non-tool alias "sphere" that supports constructs ends in a
     * FaweConstructBrushState.
     */
    public BrushState createState(Material tool, String label, String alias, String[] cleanArgs) {
        String safeAlias = normalizeAlias(alias);

        // Checked before the provider lookup because EzEdits is recognised from the label, not the
        // alias; the provider is then fixed to EZEDITS whatever identifyProvider would say.
        if (isEzEditsCommand(label)) {
            return createEzEditsState(tool, label, cleanArgs, safeAlias);
        }

        BrushProvider provider = integrationService.identifyProvider(safeAlias);

        // Tools are routed before the Arceon check, so a tool alias never becomes an Arceon brush
        // state, although its provider still comes from identifyProvider.
        if (integrationService.isTool(safeAlias)) {
            return createToolState(tool, label, cleanArgs, safeAlias, provider);
        }

        boolean supportsConstructs = integrationService.supportsConstructs(safeAlias);

        if (provider == BrushProvider.ARCEON) {
            return createArceonState(tool, label, cleanArgs, safeAlias, supportsConstructs, provider);
        }

        return createFaweState(tool, label, cleanArgs, safeAlias, supportsConstructs, provider);
    }

    private String normalizeAlias(String alias) {
        return alias != null ? alias : DEFAULT_ALIAS;
    }

    private boolean isEzEditsCommand(String label) {
        if (label == null) {
            return false;
        }
        String cmd = label.toLowerCase();
        // This is a prefix match, so "/ezbrush" and "//ezbrush" also qualify, which lines up with
        // the parser's EzEdits prefixes.
        return cmd.startsWith("/ezbr") || cmd.startsWith("//ezbr");
    }

    private BrushState createEzEditsState(Material tool, String label, String[] cleanArgs, String alias) {
        EzEditsBrushState ezState = new EzEditsBrushState(tool, label, cleanArgs);
        ezState.setFaweBrushName(alias);
        ezState.setProvider(BrushProvider.EZEDITS);
        return ezState;
    }

    private BrushState createToolState(Material tool, String label, String[] cleanArgs, String alias,
            BrushProvider provider) {
        // The switch expression has no default, so it must cover every classification constant;
        // adding a constant without a case here fails to compile.
        FaweToolState toolState = switch (aliasManager.classifyToolState(alias)) {
            case REPL -> new FaweReplToolState(tool, label, alias, cleanArgs);
            case FLOOD -> new FaweFloodToolState(tool, label, alias, cleanArgs);
            case STACKER -> new FaweStackerToolState(tool, label, alias, cleanArgs);
            case PLAIN -> new FaweToolState(tool, label, alias, cleanArgs);
        };
        toolState.setProvider(provider);
        return toolState;
    }

    private BrushState createArceonState(Material tool, String label, String[] cleanArgs, String alias,
            boolean supportsConstructs, BrushProvider provider) {
        // Boulder is checked before construct support, so it gets its own state even if the
        // registry reports construct support for it.
        if (BOULDER_ALIAS.equalsIgnoreCase(alias)) {
            ArceonBoulderState boulderState = new ArceonBoulderState(tool, label, alias, cleanArgs);
            boulderState.setProvider(provider);
            return boulderState;
        }

        if (supportsConstructs) {
            ArceonConstructBrushState constructState = new ArceonConstructBrushState(tool, label, alias, cleanArgs);
            constructState.setProvider(provider);
            return constructState;
        }

        ArceonBrushState basicArceon = new ArceonBrushState(tool, label, alias, cleanArgs);
        basicArceon.setProvider(provider);
        return basicArceon;
    }

    private BrushState createFaweState(Material tool, String label, String[] cleanArgs, String alias,
            boolean supportsConstructs, BrushProvider provider) {
        if (supportsConstructs) {
            // FAWE brush states take the alias through setFaweBrushName rather than the
            // constructor, unlike the tool and Arceon states.
            FaweConstructBrushState constructState = new FaweConstructBrushState(tool, label, cleanArgs);
            constructState.setFaweBrushName(alias);
            constructState.setProvider(provider);
            return constructState;
        }

        FaweBrushState basicFawe = new FaweBrushState(tool, label, cleanArgs);
        basicFawe.setFaweBrushName(alias);
        basicFawe.setProvider(provider);
        return basicFawe;
    }
}
