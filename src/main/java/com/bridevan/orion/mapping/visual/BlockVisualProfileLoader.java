/*
 * Builds the block-to-profile map from a JSON dataset read from the plugin jar, then layers
 * per-block entries from a JSON file in the data folder on top. Both files are read by Gson into
 * private DTO classes. Each dataset entry is checked in turn for an id, a known block type, a
 * three-value RGB array and a consistent exclusion pair, and a failing entry is logged and skipped
 * instead of stopping the load. Override entries are merged field by field with that block's base
 * profile. The read paths catch errors and fall back to empty maps.
 */
package com.bridevan.orion.mapping.visual;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the bundled block-visual-profile dataset plus any curator overrides,
 * merged into a single {@code Map<BlockType, BlockVisualProfile>}.
 *
 * <p><b>Machine dataset</b> — shipped inside the jar at
 * {@code datasets/block_visual_profiles.json}.
 *
 * <p><b>Curator overrides</b> — {@code <plugin data-folder>/visual_profile_overrides.json},
 * keyed by namespaced block id: any entry present replaces (or adds) that one
 * block's profile, with missing fields falling back to the machine profile;
 * everything else comes from the machine dataset untouched. Created empty if
 * it doesn't already exist; after that, the plugin never rewrites this file.
 *
 * <p>Unknown block ids in the dataset are skipped with a {@code FINE}-level
 * summary log, not a {@code WARNING}.
 */
@Singleton
public class BlockVisualProfileLoader {

    /**
     * Looked up through JavaPlugin.getResource, relative to the jar root.
     */
    private static final String DATASET_RESOURCE_PATH = "datasets/block_visual_profiles.json";
    /**
     * Resolved inside the plugin's data folder.
     */
    private static final String OVERRIDES_FILE_NAME = "visual_profile_overrides.json";

    /** Dataset/override schema version this loader expects. */
    private static final int EXPECTED_DATASET_FORMAT_VERSION = 1;

    // --- Raw JSON DTOs (Gson field mapping; not part of the runtime API) ----

    private static final class DatasetDto {
        /**
         * Gson maps JSON keys to fields by name; a missing formatVersion stays 0 and so triggers
         * the version-mismatch warning.
         */
        int formatVersion;
        String minecraftVersion;
        List<EntryDto> blocks;
    }

    private static final class EntryDto {
        String id;
        /**
         * Must hold exactly three components; any other length rejects the entry.
         */
        int[] rgb;
        /**
         * Primitive fields default to 0 and false when absent, so an entry without noiseScore or
         * excluded loads as 0.0 and not excluded.
         */
        double noiseScore;
        boolean excluded;
        String exclusionReason;
    }

    private static final class OverridesDto {
        /**
         * These initializers are what a new overrides file is written with; when reading, a field
         * absent from the JSON keeps its initializer because Gson uses the no-argument
         * constructor.
         */
        int formatVersion = EXPECTED_DATASET_FORMAT_VERSION;
        List<OverrideEntryDto> overrides = List.of();
    }

    private static final class OverrideEntryDto {
        String id;
        int[] rgb;
        /**
         * Boxed types let null mean "not set", which the merge turns into a fallback to the base
         * profile's value.
         */
        Double noiseScore;
        Boolean excluded;
        String exclusionReason;
    }

    private final JavaPlugin plugin;
    private final Gson gson;

    @Inject
    public BlockVisualProfileLoader(JavaPlugin plugin, Gson gson) {
        this.plugin = plugin;
        this.gson = gson;
    }

    /** @return every loadable {@link BlockType} → {@link BlockVisualProfile}, machine dataset merged with curator overrides. */
    public Map<BlockType, BlockVisualProfile> loadProfiles() {
        // The base map is loaded first because the overrides are merged into it.
        Map<BlockType, BlockVisualProfile> baseProfiles = loadMachineDataset();
        Map<String, OverrideEntryDto> overrides = loadCuratorOverrides();
        return applyOverrides(baseProfiles, overrides);
    }

    // --- Machine dataset --------------------------------------------------

    private Map<BlockType, BlockVisualProfile> loadMachineDataset() {
        // A missing resource is logged as severe, and the result is an empty map rather than an
        // exception.
        try (InputStream in = plugin.getResource(DATASET_RESOURCE_PATH)) {
            if (in == null) {
                plugin.getLogger().severe("Bundled dataset '" + DATASET_RESOURCE_PATH
                        + "' not found in jar; block visual profiles will be unavailable.");
                return Map.of();
            }
            return readAndParseDataset(in);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load bundled block visual profiles.", e);
            return Map.of();
        }
    }

    private Map<BlockType, BlockVisualProfile> readAndParseDataset(InputStream in) {
        // Decodes as UTF-8 whatever the platform's default charset is.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            DatasetDto dataset = gson.fromJson(reader, DatasetDto.class);
            // Gson returns null when the stream holds no JSON value at all.
            if (dataset == null) {
                plugin.getLogger().warning("Bundled dataset is empty or malformed.");
                return Map.of();
            }
            // A version mismatch only warns; parsing carries on.
            validateFormatVersion(dataset.formatVersion);
            return parseDataset(dataset);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to read bundled dataset stream.", e);
            return Map.of();
        }
    }

    private void validateFormatVersion(int version) {
        if (version != EXPECTED_DATASET_FORMAT_VERSION) {
            plugin.getLogger().warning("Dataset formatVersion=" + version
                    + " differs from expected " + EXPECTED_DATASET_FORMAT_VERSION
                    + "; attempting to parse anyway.");
        }
    }

    private Map<BlockType, BlockVisualProfile> parseDataset(DatasetDto dataset) {
        if (dataset.blocks == null) {
            return Map.of();
        }
        // An AtomicInteger serves as a mutable counter that the stream lambda can capture, so
        // unknown ids are tallied for a single summary line.
        AtomicInteger unknownBlockIdCount = new AtomicInteger();
        // Entries that fail any check become empty Optionals and drop out via flatMap; when two
        // entries resolve to the same block type, the later one wins.
        Map<BlockType, BlockVisualProfile> parsed = dataset.blocks.stream()
                .map(entry -> parseEntry(entry, unknownBlockIdCount))
                .flatMap(Optional::stream)
                .collect(Collectors.toUnmodifiableMap(
                        BlockVisualProfile::blockType,
                        p -> p,
                        (first, second) -> second));
        // Logged after the terminal collect, once the count is complete.
        logUnknownBlockIdSummary(unknownBlockIdCount.get());
        return parsed;
    }

    /**
     * Checks run in a fixed order (id, block type, rgb, exclusion, then construction), and the
     * first failure skips the entry.
     */
    private Optional<BlockVisualProfile> parseEntry(EntryDto entry, AtomicInteger unknownBlockIdCount) {
        if (entry.id == null) {
            plugin.getLogger().warning("Skipping visual profile entry with missing 'id'.");
            return Optional.empty();
        }
        BlockType blockType = resolveBlockType(entry.id, unknownBlockIdCount);
        if (blockType == null) {
            return Optional.empty();
        }
        Optional<RgbColor> rgbColor = parseRgbColor(entry.rgb, entry.id);
        if (rgbColor.isEmpty()) {
            return Optional.empty();
        }
        Optional<ExclusionResolution> exclusion = parseEntryExclusion(entry);
        if (exclusion.isEmpty()) {
            return Optional.empty();
        }
        return createProfile(blockType, rgbColor.get(), entry.noiseScore, exclusion.get(), entry.id);
    }

    private BlockType resolveBlockType(String blockId, AtomicInteger unknownBlockIdCount) {
        BlockType blockType = BlockTypes.get(blockId);
        if (blockType == null) {
            unknownBlockIdCount.incrementAndGet();
            // The supplier form builds the message only when FINE is enabled.
            plugin.getLogger().fine(() -> "Skipping visual profile entry: unknown block id '" + blockId + "'.");
        }
        return blockType;
    }

    private void logUnknownBlockIdSummary(int unknownBlockIdCount) {
        if (unknownBlockIdCount > 0) {
            plugin.getLogger().fine(() -> "Skipped " + unknownBlockIdCount
                    + " block visual profile dataset entries: block id unknown to this server "
                    + "(dataset was generated from a newer Minecraft/FAWE version than this server runs). "
                    + "This is expected and does not affect functionality.");
        }
    }

    private Optional<RgbColor> parseRgbColor(int[] rgbArray, String blockId) {
        // Example: [255, 0] has two values and is rejected here.
        if (rgbArray == null || rgbArray.length != 3) {
            plugin.getLogger().warning("Skipping visual profile entry '" + blockId
                    + "': 'rgb' must be an array of exactly 3 values.");
            return Optional.empty();
        }
        try {
            // An IllegalArgumentException from the RgbColor constructor skips the entry and logs
            // its message.
            return Optional.of(new RgbColor(rgbArray[0], rgbArray[1], rgbArray[2]));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Skipping visual profile entry '" + blockId + "': " + e.getMessage());
            return Optional.empty();
        }
    }

    private Optional<ExclusionResolution> parseEntryExclusion(EntryDto entry) {
        // Dataset entries are strict: excluded=true without a reason, an unknown reason name, or
        // excluded=false with a reason each reject the whole entry.
        if (entry.excluded && entry.exclusionReason == null) {
            plugin.getLogger().warning("Skipping visual profile entry '" + entry.id
                    + "': excluded=true but no exclusionReason given.");
            return Optional.empty();
        }
        VisualExclusionReason reason = parseReasonOrNull(entry.exclusionReason, entry.id);
        // A raw reason that fails to parse rejects the entry; parseReasonOrNull has already logged
        // the warning.
        if (entry.exclusionReason != null && reason == null) {
            return Optional.empty();
        }
        if (!entry.excluded && reason != null) {
            plugin.getLogger().warning("Skipping visual profile entry '" + entry.id
                    + "': exclusionReason set but excluded=false.");
            return Optional.empty();
        }
        return Optional.of(new ExclusionResolution(entry.excluded, reason));
    }

    private Optional<BlockVisualProfile> createProfile(
            BlockType blockType, RgbColor rgb, double noiseScore,
            ExclusionResolution exclusion, String blockId) {
        try {
            // Construction errors become a logged skip; dataset entries and merged overrides both
            // use this path.
            return Optional.of(BlockVisualProfile.of(blockType, rgb, noiseScore, exclusion.excluded, exclusion.reason));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Skipping visual profile entry '" + blockId + "': " + e.getMessage());
            return Optional.empty();
        }
    }

    // --- Curator overrides ------------------------------------------------

    private Map<String, OverrideEntryDto> loadCuratorOverrides() {
        File file = new File(plugin.getDataFolder(), OVERRIDES_FILE_NAME);
        // A missing file is created empty and adds nothing to this load.
        if (!file.exists()) {
            createEmptyOverridesFile(file);
            return Map.of();
        }
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            OverridesDto dto = gson.fromJson(reader, OverridesDto.class);
            // Covers an explicit "overrides": null in the file, which replaces the field's
            // initializer.
            if (dto == null || dto.overrides == null) {
                return Map.of();
            }
            // Entries without an id are dropped, and a repeated id keeps the later entry.
            return dto.overrides.stream()
                    .filter(e -> e.id != null)
                    .collect(Collectors.toMap(
                            e -> e.id,
                            e -> e,
                            (a, b) -> b));
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE,
                    "Failed to load curator overrides from " + file + "; using machine dataset only.", e);
            return Map.of();
        }
    }

    private void createEmptyOverridesFile(File file) {
        try {
            // The data folder may not exist yet, so it is created before the file is written.
            Files.createDirectories(file.getParentFile().toPath());
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                gson.toJson(new OverridesDto(), writer);
            }
            plugin.getLogger().info("Created empty overrides file at " + file
                    + " — hand-edit it to override machine-generated visual profiles; it is never rewritten by the plugin.");
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not create overrides file at " + file, e);
        }
    }

    private Map<BlockType, BlockVisualProfile> applyOverrides(
            Map<BlockType, BlockVisualProfile> base,
            Map<String, OverrideEntryDto> overrides) {
        // With no overrides, the base map, already unmodifiable, is returned as is.
        if (overrides.isEmpty()) {
            return base;
        }
        // Copied into a mutable map because overrides replace or add profiles one at a time.
        Map<BlockType, BlockVisualProfile> merged = new HashMap<>(base);
        for (OverrideEntryDto override : overrides.values()) {
            BlockType blockType = BlockTypes.get(override.id);
            if (blockType == null) {
                plugin.getLogger().warning("Unknown block id in curator overrides: '" + override.id + "'.");
                continue;
            }
            // The base may be absent, in which case the override must bring its own rgb; a failed
            // merge leaves any existing base profile in place.
            mergeOne(override, blockType, merged.get(blockType)).ifPresent(p -> merged.put(blockType, p));
        }
        // An unmodifiable copy matches the return of the no-override path.
        return Map.copyOf(merged);
    }

    private Optional<BlockVisualProfile> mergeOne(OverrideEntryDto o, BlockType blockType, BlockVisualProfile base) {
        Optional<RgbColor> rgb = resolveOverrideRgb(o, base);
        if (rgb.isEmpty()) {
            return Optional.empty();
        }
        // Falls back to the base noise score, or to 0.0 when the block has no base profile.
        double noiseScore = resolveNoiseScore(o.noiseScore, base);
        ExclusionResolution exclusion = resolveExclusion(o, base);
        return createProfile(blockType, rgb.get(), noiseScore, exclusion, o.id);
    }

    private Optional<RgbColor> resolveOverrideRgb(OverrideEntryDto override, BlockVisualProfile base) {
        if (override.rgb != null) {
            return parseRgbColor(override.rgb, override.id);
        }
        if (base != null) {
            return Optional.of(base.rgbColor());
        }
        plugin.getLogger().warning("Override for '" + override.id
                + "' has no base machine profile and no 'rgb' of its own; skipping.");
        return Optional.empty();
    }

    private double resolveNoiseScore(Double overrideNoise, BlockVisualProfile base) {
        if (overrideNoise != null) {
            return overrideNoise;
        }
        return base != null ? base.noiseScore() : 0.0;
    }

    private ExclusionResolution resolveExclusion(OverrideEntryDto o, BlockVisualProfile base) {
        // Unlike dataset entries, an unknown reason here only warns and is then treated as if no
        // reason were given.
        VisualExclusionReason explicitReason = o.exclusionReason != null
                ? parseReasonOrNull(o.exclusionReason, o.id)
                : null;
        // Trace: excluded=true with no reason gives CURATOR_OVERRIDE; excluded=false drops any
        // reason; excluded absent with a valid reason excludes with that reason; both absent copy
        // the base pair, or give not-excluded when there is no base.
        if (o.excluded != null) {
            boolean excluded = o.excluded;
            VisualExclusionReason reason = excluded
                    ? (explicitReason != null ? explicitReason : VisualExclusionReason.CURATOR_OVERRIDE)
                    : null;
            return new ExclusionResolution(excluded, reason);
        }
        if (explicitReason != null) {
            return new ExclusionResolution(true, explicitReason);
        }
        // The base pair already satisfies the profile's invariant, so it is copied unchanged.
        boolean baseExcluded = base != null && base.excluded();
        VisualExclusionReason baseReason = base != null ? base.exclusionReason() : null;
        return new ExclusionResolution(baseExcluded, baseReason);
    }

    private VisualExclusionReason parseReasonOrNull(String rawReason, String blockId) {
        if (rawReason == null) {
            return null;
        }
        try {
            // valueOf needs the exact, case-sensitive constant name.
            return VisualExclusionReason.valueOf(rawReason);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Unknown exclusionReason '" + rawReason + "' for block '" + blockId + "'; ignoring.");
            return null;
        }
    }

    /**
     * Carries the flag and reason together so both reach createProfile as one pair.
     */
    private record ExclusionResolution(boolean excluded, VisualExclusionReason reason) {
    }
}
