// Stand-in for Arceon's CubeBrush: an axis-aligned cube (hollow with -h) of side size.x.
package com.arceon.core.brush;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector2;

public class CubeBrush implements Brush {
    private final int half;
    private final boolean hollow;

    public CubeBrush(Vector2 size, int snapAngle, Vector2 height, Vector2 width, boolean hollow, boolean angled,
                     boolean centered, Player player) {
        this.half = (int) (size.x() / 2);
        this.hollow = hollow;
    }

    @Override
    public void build(EditSession session, BlockVector3 at, Pattern pattern, double size) throws MaxChangedBlocksException {
        for (int x = -half; x <= half; x++) {
            for (int y = -half; y <= half; y++) {
                for (int z = -half; z <= half; z++) {
                    boolean edge = Math.abs(x) == half || Math.abs(y) == half || Math.abs(z) == half;
                    if (!hollow || edge) session.setBlock(at.add(x, y, z), pattern);
                }
            }
        }
    }
}
