/*
 * Exercises the recolor menu on six blocks in a row at y 64, z 5, x 0 to 5, rebuilt and selected
 * before each test with the player moved nearby. The menu lists each source block in slots 9 to 17
 * with its target nine slots on. The helpers find a source by item type and read its target one
 * row down.
 */
package com.bridevan.orion.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The recolor menu and the palette report, on a small build of wool, carpet and oak. */
class RecolorIT {
    /**
     * Holds the full block state, so the tests can check that facing, half and shape survive both
     * the recolor and the undo.
     */
    static final String STAIRS = "minecraft:oak_stairs[facing=east,half=top,shape=straight,waterlogged=false]";
    static ServerHarness h;

    @BeforeAll
    static void start() throws Exception {
        h = ServerHarness.start("RecolorIT");
    }

    @AfterAll
    static void stop() {
        h.close();
    }

    @BeforeEach
    void buildAndSelect() {
        h.closeMenu();
        h.set(0, 64, 5, "minecraft:red_wool");
        h.set(1, 64, 5, "minecraft:blue_wool");
        h.set(2, 64, 5, "minecraft:red_carpet");
        h.set(3, 64, 5, "minecraft:oak_planks");
        h.set(4, 64, 5, STAIRS);
        h.set(5, 64, 5, "minecraft:oak_slab[type=top,waterlogged=false]");
        h.select(0, 64, 5, 5, 64, 5);
        h.tp(0.5, 64, 0.5);
    }

    /** The menu slot showing a source block (slots 9-17), -1 when it is not listed. */
    static int sourceSlot(Material type) {
        // The upper bound never passes the menu size, so a smaller menu is not read past its end.
        for (int slot = 9; slot < Math.min(18, h.menu().getSize()); slot++) {
            ItemStack item = h.menu().getItem(slot);
            if (item != null && item.getType() == type) return slot;
        }
        return -1;
    }

    /** The target shown for a source block; null when none is set or the menu is being reopened. */
    static ItemStack target(Material source) {
        int slot = sourceSlot(source);
        // Nine slots on is the same column one row down.
        return slot < 0 ? null : h.menu().getItem(slot + 9);
    }

    void openRecolor() {
        h.type("//recolor");
        // Oak planks are in every selection, so their entry marks the menu as filled.
        h.await("the recolor menu", () -> sourceSlot(Material.OAK_PLANKS) >= 0);
    }

    @Test
    void menuListsTheSourcesAndTheQuickPaletteFillsTheTargets() {
        openRecolor();
        for (Material m : new Material[]{Material.RED_WOOL, Material.BLUE_WOOL, Material.RED_CARPET, Material.OAK_STAIRS}) {
            assertTrue(sourceSlot(m) >= 0, m + " listed");
        }
        h.click(sourceSlot(Material.RED_WOOL) + 9, ClickType.RIGHT);
        // Right-clicking a target clears it; the source must still be listed while its target is
        // empty.
        h.await("the target cleared", () -> sourceSlot(Material.RED_WOOL) >= 0 && target(Material.RED_WOOL) == null);
        h.click(2, ClickType.LEFT);
        h.await("the swatch's targets", () -> target(Material.RED_WOOL) != null);
        // The slab source must get a slab target, so the palette keeps the block's shape.
        assertTrue(target(Material.OAK_SLAB).getType().name().endsWith("_SLAB"), "a slab target for the slab");
    }

    @Test
    void handPickedTargetCarriesShapesAndStatesAndApplyIsUndoable() {
        h.player.getInventory().setItem(8, new ItemStack(Material.SPRUCE_PLANKS));
        openRecolor();
        // This raw slot is hotbar slot 8, counted after a 54-slot menu and the 27 inventory slots;
        // the assertion below confirms it holds the spruce planks.
        h.click(54 + 27 + 8, ClickType.LEFT);
        assertEquals(Material.SPRUCE_PLANKS, h.player.getItemOnCursor().getType());
        h.click(sourceSlot(Material.OAK_PLANKS) + 9, ClickType.LEFT);
        h.await("the planks target", () -> target(Material.OAK_PLANKS) != null);
        h.click(sourceSlot(Material.OAK_STAIRS) + 9, ClickType.LEFT);
        // The cursor still holds spruce planks, and the stairs source gets spruce stairs: the
        // chosen block is mapped to the source's shape.
        h.await("the stairs target", () -> target(Material.OAK_STAIRS) != null
                && target(Material.OAK_STAIRS).getType() == Material.SPRUCE_STAIRS);
        h.ticks(2); // the menu hands the cursor stack back a tick after it redraws
        h.player.setItemOnCursor(new ItemStack(Material.BLUE_WOOL));
        h.click(sourceSlot(Material.RED_CARPET) + 9, ClickType.LEFT);
        // Blue wool chosen for the carpet becomes blue carpet.
        h.await("the carpet target", () -> target(Material.RED_CARPET) != null
                && target(Material.RED_CARPET).getType() == Material.BLUE_CARPET);
        h.player.setItemOnCursor(null);

        h.mark();
        h.click(51, ClickType.LEFT);
        h.awaitMessage("Recolor done:");
        assertEquals("minecraft:spruce_planks", h.block(3, 64, 5));
        // The stairs keep every state value; only the wood changes.
        assertEquals(STAIRS.replace("oak", "spruce"), h.block(4, 64, 5));
        assertEquals("minecraft:blue_carpet", h.block(2, 64, 5));

        h.closeMenu();
        h.type("//undo");
        h.awaitMessage("Undid");
        assertEquals("minecraft:oak_planks", h.block(3, 64, 5));
        assertEquals(STAIRS, h.block(4, 64, 5));
        assertEquals("minecraft:red_carpet", h.block(2, 64, 5));
    }

    @Test
    void withoutASelectionTheSelectionRequiredScreenOpens() {
        Player fresh = h.server.join("Fresh", true);
        h.server.chat(fresh, "//recolor");
        // A player with no selection gets a message and a Recolor screen that is not empty.
        h.awaitMessage(fresh, "region selection first");
        assertTrue(fresh.getOpenInventory().getTopInventory().getTitle().contains("Recolor"));
        assertTrue(fresh.getOpenInventory().getTopInventory().all().size() > 0);
        h.server.quit(fresh);
    }

    @Test
    void paletteReportPrintsGroupsAndVariants() {
        h.type("//rpal");
        h.awaitMessage("Recolor Palette Debug");
        h.awaitMessage("minecraft:oak_planks ->");
        assertTrue(h.messagesSinceTyped().stream().anyMatch(m -> m.contains("Complementary")));
    }
}
