/*
 * Re-reads the plugin's configuration and data stores on demand, then confirms to the sender. It
 * is limited to holders of OrionPermissions.ADMIN_USE and takes no arguments. The loads run one
 * after another on the calling thread, in a fixed order.
 */
package com.bridevan.orion.framework.command.subcommands;

import com.bridevan.orion.framework.data.MainConfig;
import com.bridevan.orion.framework.data.OrionPermissions;
import com.bridevan.orion.framework.gui.configurationlegacy.ConfigurationGuiStore;
import com.bridevan.orion.framework.message.MessageManager;
import com.bridevan.orion.mapping.visual.BlockVisualProfileRepository;
import com.bridevan.orion.recolor.core.RecolorExclusionRegistry;
import com.bridevan.orion.recolor.shape.BlockShapeClassifier;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * /1b1v reload: reads config.yml, the messages, the menu texts and the recolor data again.
 */
public class ReloadSubcommand implements OrionSubCommand {

    private final MainConfig mainConfig;
    private final MessageManager messageManager;
    private final ConfigurationGuiStore guiStore;
    private final RecolorExclusionRegistry recolorExclusions;
    private final BlockShapeClassifier shapeClassifier;
    private final BlockVisualProfileRepository visualProfiles;

    @Inject
    public ReloadSubcommand(MainConfig mainConfig, MessageManager messageManager, ConfigurationGuiStore guiStore,
                            RecolorExclusionRegistry recolorExclusions, BlockShapeClassifier shapeClassifier,
                            BlockVisualProfileRepository visualProfiles) {
        this.mainConfig = mainConfig;
        this.messageManager = messageManager;
        this.guiStore = guiStore;
        this.recolorExclusions = recolorExclusions;
        this.shapeClassifier = shapeClassifier;
        this.visualProfiles = visualProfiles;
    }

    @Override
    public String getName() {
        return "reload";
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        mainConfig.load();
        // Must come before guiStore.reload, which is handed messageManager.getConfig() and would
        // read the old message config if the order were swapped.
        messageManager.load();
        guiStore.reload(messageManager.getConfig());
        recolorExclusions.load();
        shapeClassifier.load();
        visualProfiles.load();
        // Sent only after every load has returned; if one throws, the later loads are skipped and
        // no confirmation goes out.
        messageManager.sendMessage(sender, "command.reloaded");
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // reload takes no arguments, so nothing is suggested.
        return Collections.emptyList();
    }

    @Override
    public String getPermission() {
        // Restricts reload to holders of the admin permission.
        return OrionPermissions.ADMIN_USE;
    }
}
