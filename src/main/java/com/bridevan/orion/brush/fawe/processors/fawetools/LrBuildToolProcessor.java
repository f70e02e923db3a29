/*
 * Binds a LongRangeBuildTool to the main-hand item. The tool is built from two patterns parsed
 * from args[0] and args[1] through WorldEdit's pattern factory, each with a context carrying the
 * player and session. Any parse or binding exception ends as false, and nothing is logged.
 */
package com.bridevan.orion.brush.fawe.processors.fawetools;

import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseItem;
import com.sk89q.worldedit.command.tool.LongRangeBuildTool;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.extension.input.InputParseException;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.util.HandSide;

public class LrBuildToolProcessor implements ToolProcessor {

    @Override
    public boolean process(Player player, String[] args) {
        // Both patterns are required, so with fewer than two arguments this returns false without
        // touching the session. Arguments beyond the second are ignored.
        if (args.length < 2) {
            return false;
        }

        try {
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(player);
            BaseItem item = player.getItemInHand(HandSide.MAIN_HAND);
            // If either string fails to parse, control jumps to the catch before the tool is
            // built. The item is therefore never bound with only one of the two patterns.
            Pattern pattern1 = parsePattern(player, session, args[0]);
            Pattern pattern2 = parsePattern(player, session, args[1]);

            LongRangeBuildTool tool = new LongRangeBuildTool(pattern1, pattern2);
            session.setTool(item, tool);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private Pattern parsePattern(Player player, LocalSession session, String patternInput) throws InputParseException {
        ParserContext context = new ParserContext();
        context.setActor(player);
        context.setSession(session);
        return WorldEdit.getInstance().getPatternFactory().parseFromInput(patternInput, context);
    }

    @Override
    public String getPermission() {
        return "worldedit.tool.lrbuild";
    }
}
