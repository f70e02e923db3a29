// Stand-in for Arceon's BoulderBrush: a solid (or hollow) ellipsoid, size.x wide and size.z high.
package com.arceon.core.brush;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector2;

public class BoulderBrush implements Brush {
    private final Vector2 size;
    private final boolean hollow;

    public BoulderBrush(Vector2 size, int smoothness, boolean hollow, boolean falling, boolean angled, Vector2 height, Vector2 width) {
        this.size = size;
        this.hollow = hollow;
    }

    @Override
    public void build(EditSession session, BlockVector3 at, Pattern pattern, double brushSize) throws MaxChangedBlocksException {
        double rx = size.x() / 2;
        double ry = size.z() / 2;
        for (int x = (int) -rx; x <= rx; x++) {
            for (int y = (int) -ry; y <= ry; y++) {
                for (int z = (int) -rx; z <= rx; z++) {
                    double d = (x * x + z * z) / (rx * rx) + (y * y) / (ry * ry);
                    if (d <= 1 && (!hollow || d > 0.6)) session.setBlock(at.add(x, y, z), pattern);
                }
            }
        }
    }
}
