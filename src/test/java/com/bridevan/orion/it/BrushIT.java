/*
 * Integration tests that drive a simulated server through a shared harness. Each test moves the
 * player to its own x column, gives an item, types commands, and then checks chat lines, menus,
 * action bars or the blocks around the point the player looks at. The harness starts once for the
 * class and closes after all tests, so the world and chat persist between tests; tests undo their
 * builds or use fresh columns so later counts start from zero.
 */
package com.bridevan.orion.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Binding brushes and tools to the held item and using them. */
class BrushIT {
    /**
     * Shared by every test: set in start, closed in stop.
     */
    static ServerHarness h;

    @BeforeAll
    static void start() throws Exception {
        h = ServerHarness.start("BrushIT");
    }

    @AfterAll
    static void stop() {
        h.close();
    }

    @BeforeEach
    void holdTheFirstSlot() {
        // Every test starts from the same held slot, which the scroll test relies on when it
        // checks slot 0.
        h.player.getInventory().setHeldItemSlot(0);
    }

    /** Blocks of a kind in the 11x11x11 cube around a point. */
    static int around(int[] p, String state) {
        // Spans 5 blocks on each side, so a target at (100, 64, 0) covers x 95..105, y 59..69 and
        // z -5..5.
        return h.count(p[0] - 5, p[1] - 5, p[2] - 5, p[0] + 5, p[1] + 5, p[2] + 5, state);
    }

    void rightClick() {
        h.server.use(h.player, true);
        // Ten ticks give the brush time to edit the world before the caller checks it.
        h.ticks(10);
    }

    @Test
    void faweBrushBuildsWhereThePlayerLooks() {
        h.standAt(100, 0);
        h.give(Material.STICK);
        h.type("/br sphere stone 1");
        h.awaitMessage("Brush sphere bound to STICK");
        int[] t = h.target();
        rightClick();
        h.await("stone at the target", () -> h.block(t[0], t[1] + 1, t[2]).equals("minecraft:stone"));
        h.type("//undo");
        h.awaitMessage("Undid");
        // A zero count over the whole cube shows the undo removed every block of the sphere, not
        // just the one checked above.
        assertEquals(0, around(t, "minecraft:stone"));
    }

    @Test
    void unknownPatternAndAirInHandGetTheirErrors() {
        h.standAt(200, 0);
        h.give(Material.FEATHER);
        h.type("/br sphere nosuchblock 2");
        h.awaitMessage("nosuchblock");
        // With an empty main hand, the second bind must fail with the tool error.
        h.player.getInventory().setItemInMainHand(null);
        h.type("/br sphere stone 2");
        h.awaitMessage("Can't bind tool");
        // Only messages since the last typed command count, so the earlier FEATHER attempt cannot
        // match.
        assertTrue(h.messagesSinceTyped().stream().noneMatch(m -> m.contains("bound")));
    }

    @Test
    void arceonBoulderKeepsTheTypedSizeWhenRebound() {
        h.standAt(300, 0);
        h.give(Material.BLAZE_ROD);
        h.type("/arcbrush boulder stone 6,6");
        h.awaitMessage("Brush boulder bound");
        int[] t = h.target();
        rightClick();
        h.await("the boulder", () -> around(t, "minecraft:stone") > 0);
        // The rebind on the click rebuilds the boulder from the stored state: 6 wide, not the default 10.
        assertEquals(0, h.count(t[0] - 5, t[1] - 5, t[2] - 5, t[0] - 5, t[1] + 5, t[2] + 5, "minecraft:stone"));
        // Undoing here leaves the cube empty before the offhand boulders, so the gold and diamond
        // counts below see only their own blocks.
        h.type("//undo");
        h.awaitMessage("Undid");

        // A rebuild after /size parses "offhand" again, so it takes the block held now.
        h.player.getInventory().setItemInOffHand(new ItemStack(Material.GOLD_BLOCK));
        h.type("/arcbrush boulder offhand 4,4");
        h.awaitMessage("Brush boulder bound");
        rightClick();
        h.await("a gold boulder", () -> around(t, "minecraft:gold_block") > 0);
        h.type("//undo");
        h.awaitMessage("Undid");
        // Changing the offhand to diamond before /size is what shows the rebuild reads the hand
        // again instead of reusing gold.
        h.player.getInventory().setItemInOffHand(new ItemStack(Material.DIAMOND_BLOCK));
        h.type("/size 6");
        h.awaitMessage("Brush size set to 6");
        rightClick();
        h.await("a diamond boulder", () -> around(t, "minecraft:diamond_block") > 0);
        assertEquals(0, around(t, "minecraft:gold_block"));
        h.type("//undo");
        h.awaitMessage("Undid");
        // Clears the offhand so no later test binds or builds with it.
        h.player.getInventory().setItemInOffHand(null);
    }

    @Test
    void arcLabelsBindThroughTheArceonPrefix() {
        h.standAt(400, 0);
        h.give(Material.BONE);
        h.type("/arc spike stone");
        h.awaitMessage("Brush spike bound to BONE");
        // The same bone is rebound through the prefixed form, replacing the spike brush with a
        // cube.
        h.type("//arceon cube stone");
        h.awaitMessage("Brush cube bound to BONE");
    }

    @Test
    void arceonRevolvePastesTheClipboardAtEachVertex() {
        h.standAt(1100, 0);
        h.give(Material.STICK);
        h.type("/arcbrush revolve 4 0 270");
        h.awaitMessage("Brush revolve bound to STICK");
        int[] t = h.target();
        rightClick();
        // With nothing copied yet, a click pastes no gold.
        assertEquals(0, around(t, "minecraft:gold_block"));
        // A single gold block becomes the clipboard, then it is removed so only pasted copies
        // count.
        h.set(1100, 64, 0, "minecraft:gold_block");
        h.type("//pos1");
        h.type("//pos2");
        h.type("//copy");
        h.awaitMessage("blocks affected");
        h.set(1100, 64, 0, "minecraft:air");
        rightClick();
        // Exactly four gold blocks means one paste for each vertex.
        h.await("four copies", () -> around(t, "minecraft:gold_block") == 4);
        h.type("//undo");
        h.awaitMessage("Undid");
    }

    @Test
    void syntheticToolCommandBindsAReplacer() {
        h.standAt(500, 0);
        h.give(Material.GOLDEN_HOE);
        h.type("/repl glowstone");
        h.awaitMessage("Tool repl bound to GOLDEN_HOE");
        int[] t = h.target();
        rightClick();
        h.await("the replaced block", () -> h.block(t[0], t[1], t[2]).equals("minecraft:glowstone"));
        // Restores the target block so the column is left as grass.
        h.set(t[0], t[1], t[2], "minecraft:grass_block");
    }

    @Test
    void crystalAndPlumpBuildTheirShapesUndoably() {
        h.standAt(1000, 0);
        // Both brushes share the item and the spot; the undo and zero check in each pass keep the
        // second count free of the first brush's blocks.
        for (String brush : new String[]{"crystal", "plump"}) {
            h.give(Material.IRON_SHOVEL);
            h.type("/br " + brush + " amethyst_block 3");
            h.awaitMessage("bound to IRON_SHOVEL");
            int[] t = h.target();
            rightClick();
            h.await(brush + " blocks", () -> around(t, "minecraft:amethyst_block") > 10);
            h.type("//undo");
            h.awaitMessage("Undid");
            // The brush name is the failure message, so a failing pass says which shape left
            // blocks.
            assertEquals(0, around(t, "minecraft:amethyst_block"), brush);
        }
    }

    @Test
    void sizeChangesTheHeldBrushOrSaysThereIsNone() {
        h.standAt(600, 0);
        h.give(Material.DIAMOND_HOE);
        h.type("/tool repl stone");
        h.awaitMessage("Tool repl bound");
        // A tool has no size, so /size is refused until a brush is bound; /sz then works as an
        // alias.
        h.type("/size 7");
        h.awaitMessage("no brush with a size");
        h.type("/br crystal stone 3");
        h.awaitMessage("Crystal brush");
        h.type("/sz 7");
        h.awaitMessage("Brush size set to 7");
    }

    @Test
    void noneUnbindsTheHeldItem() {
        h.standAt(700, 0);
        h.give(Material.GOLDEN_SHOVEL);
        h.type("/br sphere stone 1");
        h.awaitMessage("bound to GOLDEN_SHOVEL");
        h.type("/none");
        h.awaitMessage("unbound from golden_shovel");
        int[] t = h.target();
        rightClick();
        // Ten more ticks on top of those in rightClick, so an unbound click has ample time to show
        // that it builds nothing.
        h.ticks(10);
        assertEquals(0, around(t, "minecraft:stone"));
    }

    @Test
    void faweMaskAndRangeCommandsAreCapturedIntoTheState() {
        h.standAt(800, 0);
        h.give(Material.WOODEN_SHOVEL);
        h.type("/br sphere stone 2");
        h.awaitMessage("bound to WOODEN_SHOVEL");
        h.type("/mask dirt");
        h.awaitMessage("mask set");
        h.type("//range 50");
        h.awaitMessage("range set");
        h.ticks(5);
        h.type("/1b1v brush");
        h.await("the settings menu", () -> h.menu().getTitle().contains("Sphere"));
        // Menu slots 23, 32 and 15 show mask, range and size; the mask entry's text is the failure
        // message.
        assertTrue(h.menuName(23).contains("dirt"), h.menuName(23));
        assertEquals("Range: 50", h.menuName(32));
        assertEquals("Size: 2", h.menuName(15));
        h.closeMenu();
    }

    @Test
    void scrollModeChangesTheSizeAndTheSwapKeyCyclesTheAction() {
        h.standAt(900, 0);
        h.give(Material.STONE_SHOVEL);
        h.type("/br crystal stone 6");
        h.awaitMessage("Crystal brush");
        h.type("/1b1v brush");
        h.await("the settings menu", () -> h.menu().getTitle().contains("Crystal"));
        h.click(38, ClickType.LEFT);
        h.closeMenu();
        // Records how many action bars exist so only lines sent after the scroll are checked.
        int bars = h.player.getReceivedActionBars().size();
        // Moving from slot 0 to slot 1 is one scroll step, taking the size from 6 to 5.
        h.server.hold(h.player, 1);
        h.await("the size line", () -> h.player.getReceivedActionBars().size() > bars);
        // The pattern strips each section sign and the character after it, removing colour codes
        // before the text match.
        assertTrue(h.player.getReceivedActionBars().get(bars).replaceAll("\u00A7.", "").contains("Size: 5"),
                h.player.getReceivedActionBars().toString());
        assertEquals(0, h.player.getInventory().getHeldItemSlot(), "the slot change was taken by the scroll");
        // The swap-hands key cycles the scroll action, reported on a new action bar.
        h.server.swapHands(h.player);
        h.await("the action line", () -> h.player.getReceivedActionBars().stream().anyMatch(a -> a.contains("Scroll action")));
    }
}
