/*
 * Per-player GUI state for one scanned region. The world and the min/max corners identify the
 * region, and they sit alongside the scan results (entries, dominant color groups, quick palette
 * options), the current page index and a flag that guards quick palette resolution. The presenter
 * uses matchesRegion to decide whether to reuse this session or rescan.
 */
package com.bridevan.orion.recolor.presentation.gui;

import com.bridevan.orion.recolor.palette.DominantColorGroup;
import com.bridevan.orion.recolor.palette.QuickPalettePreviewOption;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecolorGuiSession {

    private final World regionWorld;
    private final BlockVector3 regionMin;
    private final BlockVector3 regionMax;

    private final List<RecolorEntry> entries;

    private final List<DominantColorGroup> dominantGroups;
    private final List<QuickPalettePreviewOption> quickPaletteOptions;

    /**
     * tryBeginQuickPaletteResolve uses compareAndSet, so only one caller wins until
     * endQuickPaletteResolve runs. Without that call, every later attempt keeps returning false.
     */
    private final AtomicBoolean quickPaletteResolving =
            new AtomicBoolean(false);

    public boolean tryBeginQuickPaletteResolve() {
        return quickPaletteResolving.compareAndSet(false, true);
    }

    public void endQuickPaletteResolve() {
        quickPaletteResolving.set(false);
    }

    /**
     * Volatile, so a page set from one thread is seen by others. There is no range check here;
     * getPageEntries clamps the index instead.
     */
    private volatile int currentPage;

    public RecolorGuiSession(World regionWorld,
                             BlockVector3 regionMin,
                             BlockVector3 regionMax,
                             List<RecolorEntry> entries,
                             List<DominantColorGroup> dominantGroups,
                             List<QuickPalettePreviewOption> quickPaletteOptions) {
        this.currentPage         = 0;
        this.regionWorld        = regionWorld;
        this.regionMin          = regionMin;
        this.regionMax          = regionMax;
        this.entries            = entries;
        this.dominantGroups    = dominantGroups;
        this.quickPaletteOptions = quickPaletteOptions;
    }

    /**
     * All three must be equal, so changing the world or moving either corner makes the presenter
     * rescan.
     */
    public boolean matchesRegion(World regionWorld, BlockVector3 regionMin, BlockVector3 regionMax) {
        return this.regionWorld.equals(regionWorld)
                && this.regionMin.equals(regionMin)
                && this.regionMax.equals(regionMax);
    }

    /**
     * Returns the held list itself, and callers change entries' targets in place through it.
     */
    public List<RecolorEntry> getEntries() {
        return entries;
    }

    public List<DominantColorGroup> getDominantGroups() {
        return dominantGroups;
    }

    public List<QuickPalettePreviewOption> getQuickPaletteOptions() {
        return quickPaletteOptions;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }
}
