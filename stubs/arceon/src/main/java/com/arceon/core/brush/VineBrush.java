// Stand-in for Arceon's VineBrush: from the blocks within the brush size, by the given chance,
// columns of the vine pattern hang down into the air below.
package com.arceon.core.brush;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.Vector2;

import java.util.concurrent.ThreadLocalRandom;

public class VineBrush implements Brush {
    private final Pattern vine;
    private final int chance;
    private final Vector2 length;

    public VineBrush(Pattern vine, int chance, Vector2 length) {
        this.vine = vine;
        this.chance = chance;
        this.length = length;
    }

    @Override
    public void build(EditSession session, BlockVector3 at, Pattern pattern, double size) throws MaxChangedBlocksException {
        int r = (int) size;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                for (int y = -r; y <= r; y++) {
                    BlockVector3 p = at.add(x, y, z);
                    if (session.getBlock(p).getBlockType().getMaterial().isAir()
                            || !session.getBlock(p.add(0, -1, 0)).getBlockType().getMaterial().isAir()
                            || random.nextInt(100) >= chance) {
                        continue;
                    }
                    int len = (int) (length.x() + random.nextDouble() * Math.max(0, length.z() - length.x()));
                    for (int i = 1; i <= len && session.getBlock(p.add(0, -i, 0)).getBlockType().getMaterial().isAir(); i++) {
                        session.setBlock(p.add(0, -i, 0), vine);
                    }
                }
            }
        }
    }
}
