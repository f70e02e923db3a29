// Stand-in for Arceon's CropBrush: wheat of an age between min and max on the solid blocks with
// air above within the brush size.
package com.arceon.core.brush;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.command.tool.brush.Brush;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.concurrent.ThreadLocalRandom;

public class CropBrush implements Brush {
    private final int minAge;
    private final int maxAge;

    public CropBrush(int minAge, int maxAge) {
        this.minAge = minAge;
        this.maxAge = maxAge;
    }

    @Override
    public void build(EditSession session, BlockVector3 at, Pattern pattern, double size) throws MaxChangedBlocksException {
        int r = (int) size;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                for (int y = r; y >= -r; y--) {
                    BlockVector3 ground = at.add(x, y, z);
                    if (x * x + z * z > r * r || session.getBlock(ground).getBlockType().getMaterial().isAir()
                            || !session.getBlock(ground.add(0, 1, 0)).getBlockType().getMaterial().isAir()) {
                        continue;
                    }
                    int age = ThreadLocalRandom.current().nextInt(minAge, Math.max(minAge, maxAge) + 1);
                    session.setBlock(ground.add(0, 1, 0), BlockState.get("minecraft:wheat[age=" + Math.min(age, 7) + "]"));
                    break;
                }
            }
        }
    }
}
