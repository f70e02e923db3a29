/*
 * Builds lookup tables from lower-cased command aliases to brush and tool processor instances
 * fetched from the Guice injector, plus side sets that tag aliases as Arceon brushes, EzEdits
 * brushes, construct-capable, or tools with REPL, FLOOD or STACKER state. All tables are plain
 * HashMaps and HashSets filled only by the constructor and only read afterwards. Each processor is
 * fetched inside its own try, so one that cannot load disables just its aliases and logs a line.
 * Lookups lower-case the alias first; some answer a default for null, while getBrushProcessor,
 * getToolProcessor, isArceonBrush and hasProcessor call toLowerCase on it directly and throw
 * NullPointerException for null.
 */
package com.bridevan.orion.brush.fawe.registry;

import com.bridevan.orion.brush.fawe.builtins.BrushProcessor;
import com.bridevan.orion.brush.fawe.builtins.ToolProcessor;
import com.bridevan.orion.brush.fawe.processors.arceon.ArceonBoulderProcessor;
import com.bridevan.orion.brush.fawe.processors.arceon.ArceonCropProcessor;
import com.bridevan.orion.brush.fawe.processors.arceon.ArceonCubeProcessor;
import com.bridevan.orion.brush.fawe.processors.arceon.ArceonErodeBlendProcessor;
import com.bridevan.orion.brush.fawe.processors.arceon.ArceonRevolveProcessor;
import com.bridevan.orion.brush.fawe.processors.arceon.ArceonSpikeProcessor;
import com.bridevan.orion.brush.fawe.processors.arceon.ArceonVineProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.BlendBallBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.BlobBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.CircleBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.CliffBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.CylinderBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.ErodeBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.ExtinguishBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.GravityBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.LineBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.SphereBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.SplineBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawe.SurfaceBrushProcessor;
import com.bridevan.orion.brush.fawe.processors.fawetools.CyclerToolProcessor;
import com.bridevan.orion.brush.fawe.processors.fawetools.FarwandToolProcessor;
import com.bridevan.orion.brush.fawe.processors.fawetools.FloodFillToolProcessor;
import com.bridevan.orion.brush.fawe.processors.fawetools.InfoToolProcessor;
import com.bridevan.orion.brush.fawe.processors.fawetools.InspectToolProcessor;
import com.bridevan.orion.brush.fawe.processors.fawetools.LrBuildToolProcessor;
import com.bridevan.orion.brush.fawe.processors.fawetools.ReplToolProcessor;
import com.bridevan.orion.brush.fawe.processors.fawetools.StackerToolProcessor;
import com.bridevan.orion.brush.fawe.processors.fawetools.TreeToolProcessor;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

@Singleton
public class FaweBrushRegistry {

    /**
     * Shared by FAWE and Arceon brushes; a later registration under an alias already present
     * replaces the earlier processor.
     */
    private final Map<String, BrushProcessor> processors = new HashMap<>();
    private final Map<String, ToolProcessor> toolProcessors = new HashMap<>();
    /**
     * Aliases here are only tagged; no processor is registered for them by this class.
     */
    private final Set<String> ezeditsBrushAliases = new HashSet<>();
    private final Set<String> arceonAliases = new HashSet<>();
    /**
     * Filled from a fixed list, so it can hold aliases whose processor failed to load, and
     * "smooth", which has no processor registered here; supportsConstructs may then be true while
     * hasProcessor is false.
     */
    private final Set<String> constructSupportedAliases = new HashSet<>();

    /**
     * PLAIN is the fallback for any alias without an entry in toolStateKinds, including null.
     */
    public enum ToolStateKind {
        REPL, FLOOD, STACKER, PLAIN
    }

    private final Map<String, ToolStateKind> toolStateKinds = new HashMap<>();
    private final JavaPlugin plugin;

    @Inject
    public FaweBrushRegistry(Injector injector, JavaPlugin plugin) {
        this.plugin = plugin;

        // Arceon brushes register after the FAWE brushes, so if both ever claimed the same alias
        // the Arceon processor would win in processors.
        registerFaweTools(injector);
        registerFaweBrushes(injector);
        registerArceonBrushes(injector);

        // Runs regardless of which processors loaded, so metadata sets never depend on
        // registration success.
        initMetadataSets();
    }

    private void registerFaweTools(Injector injector) {
        // Every alias listed for a processor maps to the same instance.
        safeRegisterTool(injector, FarwandToolProcessor.class, "farwand", "warwand");
        safeRegisterTool(injector, TreeToolProcessor.class, "tree");
        safeRegisterTool(injector, ReplToolProcessor.class, "repl", "replacer");
        safeRegisterTool(injector, FloodFillToolProcessor.class, "flood", "floodfill");
        safeRegisterTool(injector, InfoToolProcessor.class, "info");
        safeRegisterTool(injector, CyclerToolProcessor.class, "cycler");
        safeRegisterTool(injector, StackerToolProcessor.class, "stacker");
        safeRegisterTool(injector, LrBuildToolProcessor.class, "lrbuild");
        safeRegisterTool(injector, InspectToolProcessor.class, "inspect");
    }

    private void registerFaweBrushes(Injector injector) {
        safeRegisterBrush(injector, SphereBrushProcessor.class, "sphere", "s");
        safeRegisterBrush(injector, CylinderBrushProcessor.class, "cyl", "cylinder", "c");
        safeRegisterBrush(injector, SurfaceBrushProcessor.class, "surface");
        safeRegisterBrush(injector, GravityBrushProcessor.class, "gravity", "grav");
        safeRegisterBrush(injector, ExtinguishBrushProcessor.class, "ex", "extinguish");
        safeRegisterBrush(injector, BlobBrushProcessor.class, "blob", "rock");
        safeRegisterBrush(injector, CliffBrushProcessor.class, "cliff", "flatcylinder");
        safeRegisterBrush(injector, BlendBallBrushProcessor.class, "blendball", "bb", "blend");
        safeRegisterBrush(injector, ErodeBrushProcessor.class, "erode");
        safeRegisterBrush(injector, CircleBrushProcessor.class, "circle");
        safeRegisterBrush(injector, LineBrushProcessor.class, "line", "l");
        safeRegisterBrush(injector, SplineBrushProcessor.class, "spline", "spl", "curve");
    }

    private void registerArceonBrushes(Injector injector) {
        // Register Custom Arceon Brushes
        safeRegisterArceonBrush(injector, ArceonBoulderProcessor.class, "boulder");
        safeRegisterArceonBrush(injector, ArceonSpikeProcessor.class, "spike");
        safeRegisterArceonBrush(injector, ArceonCropProcessor.class, "crop", "crops");
        safeRegisterArceonBrush(injector, ArceonVineProcessor.class, "vine");
        safeRegisterArceonBrush(injector, ArceonCubeProcessor.class, "cube", "cuboid");
        safeRegisterArceonBrush(injector, ArceonRevolveProcessor.class, "revolve", "rev");
        safeRegisterArceonBrush(injector, ArceonErodeBlendProcessor.class, "erodeblend", "eb");
    }

    /**
     * Catching Throwable also covers linkage errors such as NoClassDefFoundError raised when the
     * injector touches a class absent from the running API, so construction continues.
     */
    private void safeRegisterTool(Injector injector, Class<? extends ToolProcessor> clazz, String... aliases) {
        try {
            registerToolProcessor(injector.getInstance(clazz), aliases);
        } catch (Throwable t) {
            logUnavailable(clazz, t, aliases);
        }
    }

    private void safeRegisterBrush(Injector injector, Class<? extends BrushProcessor> clazz, String... aliases) {
        try {
            registerProcessor(injector.getInstance(clazz), aliases);
        } catch (Throwable t) {
            logUnavailable(clazz, t, aliases);
        }
    }

    private void safeRegisterArceonBrush(Injector injector, Class<? extends BrushProcessor> clazz, String... aliases) {
        try {
            registerArceonProcessor(injector.getInstance(clazz), aliases);
        } catch (Throwable t) {
            logUnavailable(clazz, t, aliases);
        }
    }

    /**
     * Logged at info level with the exception's simple class name and every alias that stays
     * unregistered.
     */
    private void logUnavailable(Class<?> clazz, Throwable cause, String... aliases) {
        plugin.getLogger().info("Processor " + clazz.getSimpleName()
                + " is not available on this WorldEdit/FAWE API version ("
                + cause.getClass().getSimpleName() + "). Disabled aliases: "
                + String.join(", ", aliases));
    }

    private void initMetadataSets() {
        // Keys match aliases passed to safeRegisterTool, so a tool's state kind is found under any
        // of its names.
        toolStateKinds.put("repl", ToolStateKind.REPL);
        toolStateKinds.put("replacer", ToolStateKind.REPL);
        toolStateKinds.put("flood", ToolStateKind.FLOOD);
        toolStateKinds.put("floodfill", ToolStateKind.FLOOD);
        toolStateKinds.put("stacker", ToolStateKind.STACKER);

        constructSupportedAliases.addAll(Set.of(
                "sphere", "s",
                "cyl", "cylinder", "c",
                "surface",
                "gravity", "grav",
                "smooth",
                "ex", "extinguish",
                "blob", "rock",
                "cliff", "flatcylinder",
                "blendball", "bb", "blend",
                "erode",
                "circle",
                "boulder", "spike",
                "crop", "crops", "vine",
                "cube", "cuboid", "revolve", "rev",
                "erodeblend", "eb"));

        ezeditsBrushAliases.addAll(Set.of(
                "petalpainter", "paletteshift", "gradient", "gradientstroke",
                "place", "pl", "array", "ar"));
    }

    /**
     * Example: "Flood" lower-cases to "flood" and yields FLOOD; "farwand" has no entry and yields
     * PLAIN.
     */
    public ToolStateKind classifyToolState(String alias) {
        if (alias == null)
            return ToolStateKind.PLAIN;
        return toolStateKinds.getOrDefault(alias.toLowerCase(), ToolStateKind.PLAIN);
    }

    private void registerProcessor(BrushProcessor processor, String... aliases) {
        for (String alias : aliases) {
            // Keys are stored lower-cased to match the lower-casing done by every lookup.
            processors.put(alias.toLowerCase(), processor);
        }
    }

    private void registerToolProcessor(ToolProcessor processor, String... aliases) {
        for (String alias : aliases) {
            toolProcessors.put(alias.toLowerCase(), processor);
        }
    }

    private void registerArceonProcessor(BrushProcessor processor, String... aliases) {
        for (String alias : aliases) {
            String lower = alias.toLowerCase();
            processors.put(lower, processor);
            // Only aliases of Arceon processors that loaded reach arceonAliases, so isArceonBrush
            // is false for one that failed.
            arceonAliases.add(lower);
        }
    }

    /**
     * Returns null for an alias with no loaded brush processor, including tool aliases.
     */
    public BrushProcessor getBrushProcessor(String alias) {
        return processors.get(alias.toLowerCase());
    }

    /**
     * Returns null for an alias with no loaded tool processor.
     */
    public ToolProcessor getToolProcessor(String alias) {
        return toolProcessors.get(alias.toLowerCase());
    }

    public boolean isArceonBrush(String alias) {
        return arceonAliases.contains(alias.toLowerCase());
    }

    public boolean isEzEditsBrush(String alias) {
        if (alias == null)
            return false;
        // Null-safe, unlike isArceonBrush.
        return ezeditsBrushAliases.contains(alias.toLowerCase());
    }

    public boolean supportsConstructs(String alias) {
        if (alias == null)
            return false;
        return constructSupportedAliases.contains(alias.toLowerCase());
    }

    /**
     * True for both brush and tool aliases; use isTool to tell them apart.
     */
    public boolean hasProcessor(String alias) {
        String lower = alias.toLowerCase();
        return processors.containsKey(lower) || toolProcessors.containsKey(lower);
    }

    public boolean isTool(String alias) {
        if (alias == null)
            return false;
        // Checks only the tool map, so brush aliases answer false.
        return toolProcessors.containsKey(alias.toLowerCase());
    }
}
