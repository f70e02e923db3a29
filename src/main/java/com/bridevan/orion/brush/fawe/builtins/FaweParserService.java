/*
 * Parses and validates WorldEdit patterns and masks typed by a Bukkit player, and parses numbers
 * and vectors with defaults. Each pattern or mask method adapts the player to a WorldEdit actor.
 * It then builds a ParserContext from that actor's world and session and hands the input to
 * WorldEdit's pattern or mask factory. The validate methods signal bad input with an
 * IllegalArgumentException carrying the parser's message. The parse methods return null on bad
 * input instead. The radius and vector helpers fall back to caller-supplied defaults.
 */
package com.bridevan.orion.brush.fawe.builtins;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extension.factory.PatternFactory;
import com.sk89q.worldedit.extension.input.InputParseException;
import com.sk89q.worldedit.extension.input.ParserContext;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.Vector2;
import com.sk89q.worldedit.math.Vector3;

import org.bukkit.entity.Player;

/**
 * Centralized parser service to abstract FAWE API calls.
 */
@Singleton
public class FaweParserService {

    /**
     * Holds no state; the no-argument constructor only lets Guice create the single instance.
     */
    @Inject
    public FaweParserService() {}

    // --- Validation Methods (Return void, Throw Exception) ---

    /**
     * validates a Pattern. Throws IllegalArgumentException if invalid.
     */
    public void validatePattern(org.bukkit.entity.Player bukkitPlayer, String input) throws IllegalArgumentException {
        // Null or empty input is rejected before the player is adapted or any context is built.
        if (input == null || input.isEmpty()) {
            throw new IllegalArgumentException("Pattern cannot be empty.");
        }
        com.sk89q.worldedit.entity.Player wePlayer = BukkitAdapter.adapt(bukkitPlayer);
        try {
            // The same actor, world and session setup is repeated in all four pattern and mask
            // methods.
            ParserContext context = new ParserContext();
            context.setActor(wePlayer);
            context.setWorld(wePlayer.getWorld());
            context.setSession(WorldEdit.getInstance().getSessionManager().get(wePlayer));
            // Parses but discards result, just checking syntax
            PatternFactory factory = WorldEdit.getInstance().getPatternFactory();
            // The parsed pattern is discarded; only whether parsing throws matters.
            factory.parseFromInput(input, context);
        } catch (InputParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * validates a Mask. Throws IllegalArgumentException if invalid.
     */
    public void validateMask(org.bukkit.entity.Player bukkitPlayer, String input) throws IllegalArgumentException {
        if (input == null || input.isEmpty()) {
            throw new IllegalArgumentException("Mask cannot be empty.");
        }
        com.sk89q.worldedit.entity.Player wePlayer = BukkitAdapter.adapt(bukkitPlayer);
        try {
            ParserContext context = new ParserContext();
            context.setActor(wePlayer);
            context.setWorld(wePlayer.getWorld());
            context.setSession(WorldEdit.getInstance().getSessionManager().get(wePlayer));
            WorldEdit.getInstance().getMaskFactory().parseFromInput(input, context);
        } catch (InputParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (Exception e) {
            // Catch other potential exceptions
            throw new IllegalArgumentException("Invalid mask syntax.");
        }
    }

    // --- Parsing Methods (Return Object, or null on failure) ---

    public Pattern parsePattern(org.bukkit.entity.Player bukkitPlayer, String input) {
        // Returns null rather than throwing, so callers must check the result.
        if (input == null || input.isEmpty()) return null;
        com.sk89q.worldedit.entity.Player wePlayer = BukkitAdapter.adapt(bukkitPlayer);
        try {
            ParserContext context = new ParserContext();
            context.setActor(wePlayer);
            context.setWorld(wePlayer.getWorld());
            context.setSession(WorldEdit.getInstance().getSessionManager().get(wePlayer));

            PatternFactory factory = WorldEdit.getInstance().getPatternFactory();
            return factory.parseFromInput(input, context);
        } catch (InputParseException e) {
            return null;
        }
    }

    public Mask parseMask(org.bukkit.entity.Player bukkitPlayer, String input) {
        if (input == null || input.isEmpty()) return null;
        com.sk89q.worldedit.entity.Player wePlayer = BukkitAdapter.adapt(bukkitPlayer);
        try {
            ParserContext context = new ParserContext();
            context.setActor(wePlayer);
            context.setWorld(wePlayer.getWorld());
            context.setSession(WorldEdit.getInstance().getSessionManager().get(wePlayer));

            return WorldEdit.getInstance().getMaskFactory().parseFromInput(input, context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For example, "3.5" gives 3.5, while "big" or null gives def.
     */
    public double parseRadius(String input, double def) {
        if (input == null) return def;
        try {
            return Double.parseDouble(input);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Vector2 parseVector2(String input, double defX, double defZ) {
        if (input == null || input.isEmpty()) return Vector2.at(defX, defZ);
        try {
            // "3,4" gives (3, 4), and "3,4,9" also gives (3, 4) because extra parts are ignored.
            // "3," splits into one part because trailing empty strings are dropped, so it reaches
            // parseDouble("3,"), throws, and returns the default.
            if (input.contains(",")) {
                String[] parts = input.split(",");
                if (parts.length >= 2) {
                    double x = Double.parseDouble(parts[0]);
                    double z = Double.parseDouble(parts[1]);
                    return Vector2.at(x, z);
                }
            }
            // A single number fills both axes, so "6" gives (6, 6).
            double val = Double.parseDouble(input);
            return Vector2.at(val, val);
        } catch (NumberFormatException e) {
            return Vector2.at(defX, defZ);
        }
    }

    public Vector3 parseVector3(String input, double def) {
        if (input == null || input.isEmpty()) return Vector3.at(def, def, def);
        try {
            if (input.contains(",")) {
                String[] parts = input.split(",");
                // "1,2" has only two parts, so it falls through to parseDouble("1,2"), which
                // throws and returns the default.
                if (parts.length >= 3) {
                    double x = Double.parseDouble(parts[0]);
                    double y = Double.parseDouble(parts[1]);
                    double z = Double.parseDouble(parts[2]);
                    return Vector3.at(x, y, z);
                }
            }
            // A single number fills all three axes, so "4" gives (4, 4, 4).
            double val = Double.parseDouble(input);
            return Vector3.at(val, val, val);
        } catch (NumberFormatException e) {
            return Vector3.at(def, def, def);
        }
    }
}
