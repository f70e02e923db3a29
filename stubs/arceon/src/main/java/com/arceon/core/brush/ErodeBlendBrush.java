// Stand-in for Arceon's ErodeBlendBrush: within the brush sphere, solid blocks with at least
// erodeFaces air neighbours become air, then air with at least fillFaces solid neighbours is
// filled with the most common neighbouring block.
package com.arceon.core.brush;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.Direction;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.HashMap;
import java.util.Map;

public class ErodeBlendBrush implements Brush {
    private final int erodeFaces;
    private final int fillFaces;

    public ErodeBlendBrush(int erodeFaces, int fillFaces) {
        this.erodeFaces = erodeFaces;
        this.fillFaces = fillFaces;
    }

    @Override
    public void build(EditSession session, BlockVector3 at, Pattern pattern, double size) throws MaxChangedBlocksException {
        int r = (int) size;
        for (int pass = 0; pass < 2; pass++) {
            for (int x = -r; x <= r; x++) {
                for (int y = -r; y <= r; y++) {
                    for (int z = -r; z <= r; z++) {
                        if (x * x + y * y + z * z <= r * r) apply(session, at.add(x, y, z), pass == 0);
                    }
                }
            }
        }
    }

    private void apply(EditSession session, BlockVector3 p, boolean erode) throws MaxChangedBlocksException {
        boolean air = session.getBlock(p).getBlockType().getMaterial().isAir();
        Map<BlockState, Integer> solid = new HashMap<>();
        for (Direction d : Direction.valuesOf(Direction.Flag.CARDINAL | Direction.Flag.UPRIGHT)) {
            BlockState n = session.getBlock(p.add(d.toBlockVector()));
            if (!n.getBlockType().getMaterial().isAir()) solid.merge(n, 1, Integer::sum);
        }
        int solidCount = solid.values().stream().mapToInt(Integer::intValue).sum();
        if (erode && !air && 6 - solidCount >= erodeFaces) {
            session.setBlock(p, BlockTypes.AIR.getDefaultState());
        } else if (!erode && air && solidCount >= fillFaces) {
            session.setBlock(p, solid.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey());
        }
    }
}
