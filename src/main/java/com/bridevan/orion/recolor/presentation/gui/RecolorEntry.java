/*
 * One row of the recolor GUI, pairing a fixed original block type from the region scan with a
 * mutable desired target. A null target means the entry is skipped when targets are collected for
 * applying.
 */
package com.bridevan.orion.recolor.presentation.gui;

import com.sk89q.worldedit.world.block.BlockType;

import org.jetbrains.annotations.Nullable;

public final class RecolorEntry {

    private final BlockType original;

    private BlockType desiredTarget;

    public RecolorEntry(BlockType original) {
        this.original       = original;
        this.desiredTarget  = null;
    }

    public BlockType getOriginal() {
        return original;
    }

    @Nullable
    public BlockType getDesiredTarget() {
        return desiredTarget;
    }

    public void setDesiredTarget(@Nullable BlockType desiredTarget) {
        this.desiredTarget = desiredTarget;
    }

    public void clearDesiredTarget() {
        this.desiredTarget = null;
    }

    public boolean hasDesiredTarget() {
        return desiredTarget != null;
    }
}
