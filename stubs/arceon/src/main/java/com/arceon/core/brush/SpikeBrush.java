// Stand-in for Arceon's SpikeBrush: a cone rising from the clicked block, narrowing from the bottom
// radius to the top radius.
package com.arceon.core.brush;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;

public class SpikeBrush implements Brush {
    private final double height;
    private final double bottomRadius;
    private final double topRadius;

    public SpikeBrush(double height, double bottomRadius, double topRadius, boolean noise) {
        this.height = height;
        this.bottomRadius = bottomRadius;
        this.topRadius = topRadius;
    }

    @Override
    public void build(EditSession session, BlockVector3 at, Pattern pattern, double size) throws MaxChangedBlocksException {
        for (int y = 0; y < height; y++) {
            double r = bottomRadius + (topRadius - bottomRadius) * y / height;
            for (int x = (int) -r; x <= r; x++) {
                for (int z = (int) -r; z <= r; z++) {
                    if (x * x + z * z <= r * r) session.setBlock(at.add(x, y, z), pattern);
                }
            }
        }
    }
}
