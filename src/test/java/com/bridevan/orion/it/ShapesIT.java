/*
 * Runs each shape command and pattern through chat on one shared server and checks the blocks it
 * leaves. Each test works at its own x, 100 apart, so the tests do not touch each other's blocks
 * in whatever order they run. run reads the block count from the "Done: " reply so it can be
 * compared with a recount of the world.
 */
package com.bridevan.orion.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The shape commands, //osn, the patterns and the mask, each checked in the world. */
class ShapesIT {
    static ServerHarness h;

    @BeforeAll
    static void start() throws Exception {
        h = ServerHarness.start("ShapesIT");
    }

    @AfterAll
    static void stop() {
        h.close();
    }

    /** Runs a shape command and returns the block count it reports. */
    static int run(String command) {
        h.type(command);
        String done = h.awaitMessage("Done: ");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Done: (\\d+)").matcher(done);
        assertTrue(m.find(), done);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void onionFillsTheSelectionOrAsksForOne() {
        // A player who just joined has no selection, so the command must refuse; a separate player
        // keeps the harness player's selection untouched.
        Player fresh = h.server.join("Fresh", true);
        h.server.chat(fresh, "//onion stone");
        h.awaitMessage(fresh, "Make a region selection first");
        h.server.quit(fresh);

        h.select(100, 64, 0, 104, 70, 4);
        int changed = run("//onion stone");
        assertTrue(changed > 0);
        // The box starts as air, so the stone counted in it must equal the reported count.
        assertEquals(changed, h.count(100, 64, 0, 104, 70, 4, "minecraft:stone"));
    }

    @Test
    void platformLaysADiscUnderThePlayerOrRejectsABadNumber() {
        h.standAt(200, 0);
        h.type("//platform glass x");
        h.awaitMessage("Not a valid number: x");
        h.type("//platform nosuchblock 3");
        h.awaitMessage("Generation failed: Invalid pattern");
        // A radius-3 disc holds the columns with x²+z² ≤ 9: 7 in the middle row, 5 in each of the
        // four rows beside it and 1 at each end, 29 in all; (203, 63, 0) is its edge at radius 3.
        assertEquals(29, run("//platform glass 3"));
        assertEquals(29, h.count(197, 63, -3, 203, 63, 3, "minecraft:glass"));
        assertEquals("minecraft:glass", h.block(203, 63, 0));
    }

    @Test
    void frameSetsTheTwelveEdges() {
        h.select(300, 64, 0, 304, 68, 4);
        // A 5x5x5 box has 12 edges: 8 corners plus 3 inner blocks on each edge gives 8 + 36 = 44;
        // (300, 66, 0) lies on a vertical edge and (302, 66, 0) in the middle of a face.
        assertEquals(44, run("//frame gold_block"));
        assertEquals("minecraft:gold_block", h.block(300, 66, 0));
        assertEquals("minecraft:air", h.block(302, 66, 0));
    }

    @Test
    void hollowPolygonLeavesTheMiddleEmpty() {
        h.select(400, 64, 0, 410, 66, 10);
        int changed = run("//polygon stone 6 -h");
        assertEquals(changed, h.count(400, 64, 0, 410, 66, 10, "minecraft:stone"));
        assertTrue(changed > 0);
        // The centre of the 11x11 selection on its middle layer must stay air.
        assertEquals("minecraft:air", h.block(405, 65, 5));
    }

    @Test
    void centerColumnFillsTheMiddleColumn() {
        h.select(500, 64, 0, 504, 70, 4);
        // The 5x7x5 selection has one middle column, x=502 and z=2, running through y 64..70,
        // which is 7 blocks; no pattern is given and diamond block is expected.
        assertEquals(7, run("//centerver"));
        assertEquals(7, h.count(502, 64, 2, 502, 70, 2, "minecraft:diamond_block"));
    }

    @Test
    void lianaHangsBetweenTheCornersOnlyIntoAir() {
        // This stone lies on the line between the corners and must survive; the count reaches down
        // to y=60 to take in what hangs below the line.
        h.set(605, 70, 0, "minecraft:stone");
        h.select(600, 70, 0, 610, 70, 0);
        int changed = run("//liana oak_leaves 4 0 1");
        assertTrue(changed > 0);
        assertEquals(changed, h.count(600, 60, 0, 610, 70, 0, "minecraft:oak_leaves"));
        assertEquals("minecraft:stone", h.block(605, 70, 0));
    }

    @Test
    void osnSelectsAroundThePlayerOrShowsTheUsage() {
        h.standAt(700, 0);
        h.type("//osn");
        h.awaitMessage("Usage: //osn");
        // With the player at (700.5, 64, 0.5), radius 2 gives x 698..702, y 62..66 and z -2..2,
        // 125 blocks; two ticks let the selection settle before //set reports "(125)".
        h.type("//osn 2");
        h.ticks(2);
        h.type("//set glass");
        h.awaitMessage("(125)");
        assertEquals(125, h.count(698, 62, -2, 702, 66, 2, "minecraft:glass"));
    }

    @Test
    void ridgedMultiPicksBlocksByNoise() {
        h.select(800, 64, 0, 807, 67, 7);
        h.type("//set #ridgedmulti[5][dirt,stone]");
        h.awaitMessage("Operation completed");
        int dirt = h.count(800, 64, 0, 807, 67, 7, "minecraft:dirt");
        int stone = h.count(800, 64, 0, 807, 67, 7, "minecraft:stone");
        // The 8x4x8 selection holds 256 blocks, and each must end as one of the two choices, with
        // both present.
        assertEquals(256, dirt + stone);
        assertTrue(dirt > 0 && stone > 0, dirt + " dirt, " + stone + " stone");
    }

    @Test
    void flowersArePlantedOnGrass() {
        h.standAt(900, 0);
        h.select(895, 63, -5, 905, 64, 5);
        h.type("//set #flowers[3][red]");
        h.awaitMessage("Operation completed");
        // The 11x2x11 selection covers the floor at y=63 and the air above it; all 121 floor
        // blocks must stay grass while some air above turns into plants, and none of them becomes
        // grass_block.
        assertEquals(121, h.count(895, 63, -5, 905, 63, 5, "minecraft:grass_block"), "the ground stays");
        int plants = 121 - h.count(895, 64, -5, 905, 64, 5, "minecraft:air");
        assertTrue(plants > 0, "flora planted");
        assertEquals(0, h.count(895, 64, -5, 905, 64, 5, "minecraft:grass_block"));
    }

    @Test
    void grassPaintsTheSurfaceOfASlope() {
        // Column x=1000+i rises to 64 + i/2 with integer division, giving tops of 64, 64, 65, 65,
        // 66, 66, 67, 67; (1007, 64, 3) lies deep inside the tallest column.
        for (int x = 0; x < 8; x++) h.fill(1000 + x, 64, 0, 1000 + x, 64 + x / 2, 6, "minecraft:stone");
        h.select(1000, 64, 0, 1007, 68, 6);
        h.type("//set #grass[grass_block,moss_block]");
        h.awaitMessage("Operation completed");
        int painted = h.count(1000, 64, 0, 1007, 68, 6, "minecraft:grass_block") + h.count(1000, 64, 0, 1007, 68, 6, "minecraft:moss_block");
        assertTrue(painted > 0, "surface painted");
        assertEquals("minecraft:stone", h.block(1007, 64, 3), "the inside stays");
    }

    @Test
    void aroundMaskLimitsAnEditToBlocksNearTheMask() {
        h.set(1100, 66, 0, "minecraft:stone");
        h.select(1097, 63, -3, 1103, 69, 3);
        // With one stone at (1100, 66, 0) and distance 1, the set reaches only the block next to
        // it; the block two away stays air, and the mask is cleared afterwards so later tests are
        // not limited by it.
        h.type("//gmask #around[stone][1]");
        h.awaitMessage("Global mask set");
        h.type("//set glass");
        h.awaitMessage("Operation completed");
        h.type("//gmask");
        h.awaitMessage("Global mask disabled");
        assertEquals("minecraft:stone", h.block(1100, 66, 0));
        assertEquals("minecraft:glass", h.block(1101, 66, 0));
        assertEquals("minecraft:air", h.block(1102, 66, 0));
    }
}
