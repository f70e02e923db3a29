package com.bridevan.orion.brush.fawe.builtins;

import com.sk89q.worldedit.command.tool.BrushTool;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.function.pattern.Pattern;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

/**
 * Base brush processor that parses flags, pattern and radius before
 * configuring the tool with the created brush.
 */
public abstract class AbstractBrushProcessor implements BrushProcessor {
    protected final String permission;
    protected final FaweParserService parserService;

    public AbstractBrushProcessor(String permission, FaweParserService parserService) {
        this.permission = permission;
        this.parserService = parserService;
    }

    /**
     * Creates the brush instance.
     * Return null if the brush cannot be created.
     */
    protected abstract Brush createBrush(Player player, ParsingResult result);

    /**
     * Arguments are parsed before the brush is created. A first argument that does not parse as a
     * pattern, or a null brush, leaves the tool unchanged and returns false.
     */
    @Override
    public boolean process(Player player, BrushTool tool, String[] args) {
        ParsingResult result = parseArguments(player, args);
        if (!result.args.isEmpty() && result.pattern == null) return false;

        Brush brush = createBrush(player, result);
        if (brush == null) return false;

        configureTool(tool, brush, result);
        return true;
    }

    /**
     * The brush is installed with this processor's permission first; fill and size are then
     * applied to the same tool.
     */
    private void configureTool(BrushTool tool, Brush brush, ParsingResult result) {
        tool.setBrush(brush, permission);
        applySettings(tool, result);
    }

    private ParsingResult parseArguments(Player player, String[] args) {
        ParsingResult res = new ParsingResult();
        res.player = player;

        // Separate flags from positional arguments
        partitionArguments(args, res.flags, res.args);

        // Parse standard parameters (Pattern, Radius)
        populateStandardParameters(player, res);

        return res;
    }

    /**
     * Anything starting with "-" is a lowercased flag, so "-5" counts as a flag rather than a
     * number. Other arguments keep their order and case.
     */
    private void partitionArguments(String[] args, List<String> flags, List<String> cleanArgs) {
        for (String arg : args) {
            if (arg.startsWith("-")) {
                flags.add(arg.toLowerCase());
            } else {
                cleanArgs.add(arg);
            }
        }
    }

    /**
     * The first positional argument is the pattern and the second is the radius. A missing or
     * non-numeric radius stays 5.0, and an unparsable pattern stays null.
     */
    private void populateStandardParameters(Player player, ParsingResult res) {
        if (!res.args.isEmpty()) {
            org.bukkit.entity.Player bukkitPlayer = resolveBukkitPlayer(player);
            res.pattern = parserService.parsePattern(bukkitPlayer, res.args.get(0));
        }
        if (res.args.size() > 1) {
            res.radius = parserService.parseRadius(res.args.get(1), 5.0);
        }
    }

    private org.bukkit.entity.Player resolveBukkitPlayer(Player player) {
        return Bukkit.getPlayer(player.getUniqueId());
    }

    protected void applySettings(BrushTool tool, ParsingResult result) {
        if (result.pattern != null) tool.setFill(result.pattern);
        // Size is always written, even the 5.0 default, so it replaces whatever size the tool had
        // before.
        tool.setSize(result.radius);
    }

    @Override
    public String getPermission() { return permission; }

    protected class ParsingResult {
        public Player player;
        public List<String> args = new ArrayList<>();
        public List<String> flags = new ArrayList<>();
        public Pattern pattern = null;
        public double radius = 5.0;

        /**
         * The flag must include its dash, for example hasFlag("-h"). Matching ignores case.
         */
        public boolean hasFlag(String flag) {
            return flags.contains(flag.toLowerCase());
        }

        // Parses a positional argument as an integer, falling back to the default
        public int getIntArg(int index, int def) {
            if (index >= args.size()) return def;
            return (int) parserService.parseRadius(args.get(index), def);
        }

        public String getArg(int index) {
            if (index >= args.size()) return null;
            return args.get(index);
        }
    }
}
