/*
 * Binds a FloodFillTool built from a pattern in args[0] and an optional range in args[1] to the
 * main-hand item. process rejects an empty args array first. It then parses the pattern through
 * WorldEdit's pattern factory, with a context holding the player and session, and falls back to a
 * range of 5 when the second argument is missing or not an integer.
 */
package com.bridevan.orion.brush.fawe.processors.fawetools;

import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseItem;
import com.sk89q.worldedit.command.tool.FloodFillTool;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.extension.input.InputParseException;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.util.HandSide;

public class FloodFillToolProcessor implements ToolProcessor {
    private static final int DEFAULT_RANGE = 5;

    @Override
    public boolean process(Player player, String[] args) {
        // Without a pattern argument there is nothing to build, so this returns false before any
        // session lookup.
        if (args.length == 0) return false;
        try {
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(player);
            BaseItem item = player.getItemInHand(HandSide.MAIN_HAND);
            // A pattern string that fails to parse throws InputParseException, which the catch
            // below turns into false, so no tool is bound.
            Pattern pattern = parsePattern(player, session, args[0]);
            int range = parseRange(args);

            FloodFillTool tool = new FloodFillTool(range, pattern);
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

    /**
     * Worked cases: {"stone", "8"} gives 8, while {"stone", "x"} and {"stone"} both give 5. A
     * negative value such as "-3" parses and is returned as is.
     */
    private int parseRange(String[] args) {
        if (args.length > 1) {
            try {
                return Integer.parseInt(args[1]);
            } catch (NumberFormatException ignored) {
            }
        }
        return DEFAULT_RANGE;
    }

    @Override
    public String getPermission() {
        return "worldedit.tool.flood-fill";
    }
}
