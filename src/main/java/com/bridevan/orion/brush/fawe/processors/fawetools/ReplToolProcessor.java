/*
 * Binds a BlockReplacer to the main-hand item, using a pattern parsed from args[0]. process checks
 * that an argument exists, gets the player's session, parses the pattern with a context holding
 * the player and session, then registers the tool. Parse failures and any other exception both
 * yield false silently.
 */
package com.bridevan.orion.brush.fawe.processors.fawetools;

import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseItem;
import com.sk89q.worldedit.command.tool.BlockReplacer;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.extension.input.InputParseException;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.util.HandSide;

public class ReplToolProcessor implements ToolProcessor {
    @Override
    public boolean process(Player player, String[] args) {
        // An empty args array returns false before any session lookup, because the replacer cannot
        // be built without a pattern.
        if (args.length == 0) return false;
        try {
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(player);
            BaseItem item = player.getItemInHand(HandSide.MAIN_HAND);
            Pattern pattern = parsePattern(player, session, args[0]);

            BlockReplacer tool = new BlockReplacer(pattern);
            session.setTool(item, tool);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A fresh ParserContext is built per call. An unparseable string throws InputParseException up
     * to process.
     */
    private Pattern parsePattern(Player player, LocalSession session, String patternInput) throws InputParseException {
        ParserContext context = new ParserContext();
        context.setActor(player);
        context.setSession(session);
        return WorldEdit.getInstance().getPatternFactory().parseFromInput(patternInput, context);
    }

    @Override
    public String getPermission() {
        return "worldedit.tool.replacer";
    }
}
