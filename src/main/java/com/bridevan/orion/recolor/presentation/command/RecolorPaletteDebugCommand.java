/*
 * Reports the palette analysis of the player's current WorldEdit selection in chat. process checks
 * permission and resolves the selection on the calling thread. It then hands computeReport to the
 * task runner and passes the resulting DebugReport to sendReport through runSyncIfOnline. That way
 * the scan runs in the background, and messages go out only if the player is still online.
 * sendReport prints the block total first, then the dominant color groups, then each palette
 * variant's block mappings, stopping early when groups or variants are empty.
 */
package com.bridevan.orion.recolor.presentation.command;

import com.bridevan.orion.framework.command.AbstractCommand;
import com.bridevan.orion.framework.command.infrastructure.FaweSuggestionProvider;
import com.bridevan.orion.framework.concurrent.TaskRunner;
import com.bridevan.orion.recolor.core.RecolorSelection;
import com.bridevan.orion.recolor.core.RecolorSelectionResolver;
import com.bridevan.orion.recolor.core.RegionBlockTypeScanner;
import com.bridevan.orion.recolor.palette.DominantColorExtractor;
import com.bridevan.orion.recolor.palette.DominantColorGroup;
import com.bridevan.orion.recolor.palette.PaletteVariant;
import com.bridevan.orion.recolor.palette.PaletteVariantGenerator;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@Singleton
public class RecolorPaletteDebugCommand extends AbstractCommand {
    private static final List<String> ALIASES =
            List.of("//recolorpalette", "/recolorpalette", "recolorpalette", "//rpal", "/rpal", "rpal");

    private static final String PERMISSION = "1b1v.recolor.use";

    /**
     * Caps the mapping lines printed per variant. With 15 mappings, 12 lines are printed, followed
     * by a "...and 3 more" line.
     */
    private static final int MAX_TARGET_LINES_PER_VARIANT = 12;

    private final RecolorSelectionResolver selectionResolver;
    private final RegionBlockTypeScanner scanner;
    private final DominantColorExtractor dominantColorExtractor;
    private final PaletteVariantGenerator paletteVariantGenerator;
    private final TaskRunner taskRunner;

    @Inject
    public RecolorPaletteDebugCommand(
            FaweSuggestionProvider faweSuggestionProvider,
            RecolorSelectionResolver selectionResolver,
            RegionBlockTypeScanner scanner,
            DominantColorExtractor dominantColorExtractor,
            PaletteVariantGenerator paletteVariantGenerator,
            TaskRunner taskRunner
    ) {
        super(faweSuggestionProvider);
        this.selectionResolver = selectionResolver;
        this.scanner = scanner;
        this.dominantColorExtractor = dominantColorExtractor;
        this.paletteVariantGenerator = paletteVariantGenerator;
        this.taskRunner = taskRunner;
    }

    @Override
    public @NotNull String getPermission() {
        return PERMISSION;
    }

    @Override
    public @NotNull Collection<String> getCommands() {
        return ALIASES;
    }

    @Override
    public boolean process(@NotNull Player player, @NotNull String label, @NotNull String[] args) {
        // A denied player gets a red chat line and the method still returns true, so nothing
        // further is scanned.
        if (!player.hasPermission(PERMISSION)) {
            player.sendMessage(ChatColor.RED + "У вас нет прав на эту команду.");
            return true;
        }

        Optional<RecolorSelection> selectionOpt = selectionResolver.resolve(player);
        // An empty Optional means no usable selection. The command stops here, before any
        // background work is queued.
        if (selectionOpt.isEmpty()) {
            player.sendMessage(ChatColor.RED + "[Recolor Debug] Нет активного WorldEdit-выделения.");
            return true;
        }

        RecolorSelection selection = selectionOpt.get();
        // Sent before the background work starts, so the player gets feedback while a large region
        // is being scanned.
        player.sendMessage(ChatColor.GRAY + "[Recolor Debug] Сканирую регион...");

        // Scan off the main thread, then report back on it if the player is still online.
        taskRunner.supplyAsync(() -> computeReport(selection))
                .thenAccept((DebugReport report) -> taskRunner.runSyncIfOnline(player, (Player p) -> sendReport(p, report)));

        return true;
    }

    /**
     * Runs inside the background task. The region is scanned once, and the same counts map feeds
     * both the extractor and the variant generator. The total is the sum of all counts: {stone=40,
     * dirt=10} gives 50.
     */
    private DebugReport computeReport(RecolorSelection selection) {
        Map<BlockType, Long> counts = scanner.scanTypeCounts(selection.world(), selection.region());
        List<DominantColorGroup> groups = dominantColorExtractor.extract(counts);
        List<PaletteVariant> variants = paletteVariantGenerator.generateVariants(counts);
        long totalBlocksScanned = counts.values().stream().mapToLong(Long::longValue).sum();
        return new DebugReport(groups, variants, totalBlocksScanned);
    }

    private void sendReport(Player player, DebugReport report) {
        player.sendMessage(ChatColor.GOLD + "=== Recolor Palette Debug ===");
        player.sendMessage(ChatColor.GRAY + "Отсканировано блоков: " + report.totalBlocksScanned());

        // Empty groups end the report, so no variant lines are printed in that case.
        if (report.groups().isEmpty()) {
            player.sendMessage(ChatColor.RED + "Доминирующие группы не найдены (регион пуст или все блоки исключены/без визуального профиля).");
            return;
        }

        player.sendMessage(ChatColor.GRAY + "Найдено доминирующих групп: " + report.groups().size());
        sendGroups(player, report.groups());

        // Groups were found, but no variant could be built from the counts, so only the groups are
        // shown.
        if (report.variants().isEmpty()) {
            player.sendMessage(ChatColor.RED + "Гармоничные варианты не сгенерированы (не найдено подходящих блоков-кандидатов под новые цвета).");
            return;
        }

        player.sendMessage(ChatColor.GRAY + "Сгенерировано схем: " + report.variants().size());
        for (PaletteVariant variant : report.variants()) {
            sendVariant(player, variant);
        }
    }

    private void sendGroups(Player player, List<DominantColorGroup> groups) {
        int index = 1;
        for (DominantColorGroup group : groups) {
            // The fraction is scaled to a percent with no decimals: 0.376 becomes "38%".
            String percent = String.format("%.0f%%", group.weightFraction() * 100.0);
            player.sendMessage(
                    ChatColor.YELLOW + "[" + index + "] "
                            + ChatColor.WHITE + group.representativeBlockType().id()
                            + ChatColor.GRAY + " (вес " + percent
                            + ", объём " + group.blockCount()
                            + ", членов группы: " + group.memberBlockTypes().size() + ")"
            );
            // The member line is printed only when the group has more than one member.
            if (group.memberBlockTypes().size() > 1) {
                String members = formatMemberIds(group);
                player.sendMessage(ChatColor.DARK_GRAY + "    члены: " + members);
            }
            index++;
        }
    }

    /**
     * The member ids are sorted and joined with ", ". An empty member set reduces to an empty
     * Optional and yields "".
     */
    private String formatMemberIds(DominantColorGroup group) {
        return group.memberBlockTypes().stream()
                .map(BlockType::id)
                .sorted()
                .reduce((a, b) -> a + ", " + b)
                .orElse("");
    }

    private void sendVariant(Player player, PaletteVariant variant) {
        player.sendMessage(ChatColor.AQUA + "— " + variant.schemeName() + " —");

        // The TreeMap orders the mapping lines alphabetically by source block id, so repeated runs
        // print in the same order.
        Map<BlockType, BlockType> sortedTargets = new TreeMap<>((a, b) -> a.id().compareTo(b.id()));
        sortedTargets.putAll(variant.desiredTargets());

        int printed = 0;
        for (Map.Entry<BlockType, BlockType> entry : sortedTargets.entrySet()) {
            if (printed >= MAX_TARGET_LINES_PER_VARIANT) {
                // When the cap is reached, this counts the mappings not printed: 15 mappings minus
                // 12 printed gives 3.
                int remaining = sortedTargets.size() - printed;
                player.sendMessage(ChatColor.DARK_GRAY + "   ...и ещё " + remaining + " замен(ы)");
                break;
            }
            player.sendMessage(
                    ChatColor.GRAY + "   " + entry.getKey().id()
                            + ChatColor.DARK_GRAY + " -> "
                            + ChatColor.GRAY + entry.getValue().id()
            );
            printed++;
        }
    }

    /**
     * Carries the background task's results to the sending stage, so sendReport does no scanning
     * itself.
     */
    private record DebugReport(
            List<DominantColorGroup> groups,
            List<PaletteVariant> variants,
            long totalBlocksScanned
    ) {
    }
}
