// Stand-in for Arceon's RevolveBrush: vertexCount blocks placed on a circle arc around the clicked
// block, from the start angle to the end angle, rising by the height difference.
package com.arceon.core.brush;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;

public class RevolveBrush implements Brush {
    private final int vertexCount;
    private final int fromAngle;
    private final int toAngle;
    private final double heightDiff;

    public RevolveBrush(int vertexCount, int fromAngle, int toAngle, boolean p, boolean s, boolean r, double heightDiff, Player player) {
        this.vertexCount = Math.max(1, vertexCount);
        this.fromAngle = fromAngle;
        this.toAngle = toAngle;
        this.heightDiff = heightDiff;
    }

    @Override
    public void build(EditSession session, BlockVector3 at, Pattern pattern, double size) throws MaxChangedBlocksException {
        double radius = Math.max(2, size * 3);
        for (int i = 0; i < vertexCount; i++) {
            double t = vertexCount == 1 ? 0 : (double) i / (vertexCount - 1);
            double angle = Math.toRadians(fromAngle + (toAngle - fromAngle) * t);
            session.setBlock(at.add((int) Math.round(Math.cos(angle) * radius), (int) Math.round(heightDiff * t),
                    (int) Math.round(Math.sin(angle) * radius)), pattern);
        }
    }
}
