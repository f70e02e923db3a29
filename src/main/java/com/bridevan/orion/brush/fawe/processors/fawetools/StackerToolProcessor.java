/*
 * Binds a StackTool to the main-hand item, built from a range in args[0] (default 10) and a mask
 * in args[1] (default "!#existing"). With no arguments at all it still binds, using both defaults.
 * A mask parse failure returns false quietly, while any other exception is logged as a warning
 * before returning false.
 */
package com.bridevan.orion.brush.fawe.processors.fawetools;

import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseItem;
import com.sk89q.worldedit.command.tool.StackTool;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.extension.input.InputParseException;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.util.HandSide;

import java.util.logging.Level;

import org.bukkit.Bukkit;

public class StackerToolProcessor implements ToolProcessor {
    private static final int DEFAULT_RANGE = 10;
    private static final String DEFAULT_MASK = "!#existing";

    @Override
    public boolean process(Player player, String[] args) {
        try {
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(player);
            BaseItem item = player.getItemInHand(HandSide.MAIN_HAND);
            int range = parseRange(args);

            Mask mask = parseMask(player, session, args);

            StackTool tool = new StackTool(range, mask);
            session.setTool(item, tool);
            return true;
        } catch (InputParseException ignored) {
            return false;
        } catch (Exception ex) {
            Bukkit.getLogger().log(Level.WARNING, "[1b1v] Failed to bind stacker tool", ex);
            return false;
        }
    }

    /**
     * Worked cases: {} gives 10, {"25"} gives 25 and {"abc"} gives 10. A bad range never blocks
     * binding, because it falls back to the default.
     */
    private int parseRange(String[] args) {
        if (args.length == 0) return DEFAULT_RANGE;
        try {
            return Integer.parseInt(args[0]);
        } catch (NumberFormatException ignored) {
            return DEFAULT_RANGE;
        }
    }

    private Mask parseMask(Player player, LocalSession session, String[] args) throws InputParseException {
        ParserContext context = new ParserContext();
        context.setActor(player);
        context.setSession(session);
        // Unlike the pattern contexts in the other processors, this context also carries the
        // player's world.
        context.setWorld(player.getWorld());

        // The default string goes through the same factory as user input. If the default fails to
        // parse, that would also end as a quiet false.
        String maskInput = args.length > 1 ? args[1] : DEFAULT_MASK;
        return WorldEdit.getInstance().getMaskFactory().parseFromInput(maskInput, context);
    }

    @Override
    public String getPermission() {
        return "worldedit.tool.stack";
    }
}
