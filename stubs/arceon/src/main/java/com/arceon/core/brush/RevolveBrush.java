// Stand-in for Arceon's RevolveBrush: the player's clipboard pasted at vertexCount points of a circle
// arc around the clicked block, from the start angle to the end angle, rising by the height
// difference. It takes no fill; nothing is placed while the clipboard is empty.
package com.arceon.core.brush;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.EmptyClipboardException;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.session.ClipboardHolder;

public class RevolveBrush implements Brush {
    private final int vertexCount;
    private final int fromAngle;
    private final int toAngle;
    private final double heightDiff;
    private final Player player;

    public RevolveBrush(int vertexCount, int fromAngle, int toAngle, boolean p, boolean s, boolean r, double heightDiff, Player player) {
        this.vertexCount = Math.max(1, vertexCount);
        this.fromAngle = fromAngle;
        this.toAngle = toAngle;
        this.heightDiff = heightDiff;
        this.player = player;
    }

    @Override
    public void build(EditSession session, BlockVector3 at, Pattern pattern, double size) throws MaxChangedBlocksException {
        ClipboardHolder clipboard;
        try {
            clipboard = WorldEdit.getInstance().getSessionManager().get(player).getClipboard();
        } catch (EmptyClipboardException e) {
            return;
        }
        double radius = Math.max(2, size * 3);
        for (int i = 0; i < vertexCount; i++) {
            double t = vertexCount == 1 ? 0 : (double) i / (vertexCount - 1);
            double angle = Math.toRadians(fromAngle + (toAngle - fromAngle) * t);
            BlockVector3 vertex = at.add((int) Math.round(Math.cos(angle) * radius), (int) Math.round(heightDiff * t),
                    (int) Math.round(Math.sin(angle) * radius));
            Operations.completeLegacy(clipboard.createPaste(session).to(vertex).ignoreAirBlocks(true).build());
        }
    }
}
