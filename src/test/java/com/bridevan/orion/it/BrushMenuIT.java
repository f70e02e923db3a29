/*
 * Drives the brush selector and settings menus by clicking slots. Before each test, the menu is
 * closed and the inventory cleared. A dirt sphere of size 2 is bound to a stick in slot 0 and a
 * stone crystal of size 3 to a blaze rod in slot 1, and the empty slot 2 is left held. The
 * selector then lists the two brushes in slots 9 and 10 in that order.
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

/** The brush selector, the brush settings menu and moving between them. */
class BrushMenuIT {
    static ServerHarness h;

    @BeforeAll
    static void start() throws Exception {
        h = ServerHarness.start("BrushMenuIT");
    }

    @AfterAll
    static void stop() {
        h.close();
    }

    @BeforeEach
    void freshBrushes() {
        h.closeMenu();
        h.player.getInventory().clear();
        h.player.getInventory().setHeldItemSlot(0);
        h.give(Material.STICK);
        h.type("/br sphere dirt 2");
        h.awaitMessage("bound to STICK");
        h.player.getInventory().setHeldItemSlot(1);
        h.give(Material.BLAZE_ROD);
        h.type("/br crystal stone 3");
        h.awaitMessage("bound to BLAZE_ROD");
        h.player.getInventory().setHeldItemSlot(2);
    }

    static Material type(int slot) {
        ItemStack item = h.menu().getItem(slot);
        // An empty slot gives null, which the tests use to see that an entry is gone.
        return item == null ? null : item.getType();
    }

    void openSelector() {
        h.type("/1b1v brushes");
        h.await("the selector", () -> h.menu().getTitle().contains("Your brushes"));
    }

    void click(int slot, ClickType type) {
        h.click(slot, type);
        // Three ticks let the menu redraw before the next read.
        h.ticks(3);
    }

    @Test
    void selectorListsBrushesAndClicksEquipTogglePermanentAndDelete() {
        openSelector();
        assertEquals(Material.STICK, type(9));
        assertEquals(Material.BLAZE_ROD, type(10));
        assertTrue(h.menuName(9).contains("(temporary)"), h.menuName(9));

        // Shift-left-click marks an entry permanent, right-click deletes it and left-click equips
        // it.
        click(9, ClickType.SHIFT_LEFT);
        h.await("the permanent mark", () -> h.menuName(9).contains("(permanent)"));

        click(10, ClickType.RIGHT);
        h.await("the deleted brush gone", () -> type(10) == null);

        click(9, ClickType.LEFT);
        // Slot 2 is held and empty, so the equipped stick lands in the main hand.
        h.await("the stick equipped", () -> h.player.getInventory().getItemInMainHand().getType() == Material.STICK);
    }

    @Test
    void doubleClickDragReordersTheBrushes() {
        openSelector();
        h.click(9, ClickType.LEFT);
        // The two clicks go out with no wait between them, so they arrive as a double click that
        // picks up the stick entry. The later click on slot 10 drops it there, and the two entries
        // swap.
        h.click(9, ClickType.LEFT);
        h.ticks(1);
        click(10, ClickType.LEFT);
        h.await("the swapped order", () -> type(9) == Material.BLAZE_ROD && type(10) == Material.STICK);
    }

    @Test
    void settingsChangeTheSizeAndPatternOfTheLiveBrush() {
        h.player.getInventory().setHeldItemSlot(0);
        h.standAt(300, 0);
        h.type("/1b1v brush");
        h.await("the settings menu", () -> h.menu().getTitle().contains("Sphere"));
        click(15, ClickType.LEFT);
        h.await("size 3", () -> h.menuName(15).equals("Size: 3"));
        h.player.setItemOnCursor(new ItemStack(Material.COBBLESTONE));
        click(14, ClickType.LEFT);
        // An item on the cursor clicked onto slot 14 appends its block to the pattern.
        h.await("cobblestone added", () -> h.menuName(14).equals("Pattern: dirt,cobblestone"));
        h.player.setItemOnCursor(new ItemStack(Material.STONE));
        click(14, ClickType.LEFT);
        h.await("stone added beside cobblestone", () -> h.menuName(14).equals("Pattern: dirt,cobblestone,stone"));
        h.player.setItemOnCursor(null);
        // With an empty cursor, a right click leaves the pattern as stone only.
        click(14, ClickType.RIGHT);
        h.await("the pattern reset to stone", () -> h.menuName(14).equals("Pattern: stone"));
        h.closeMenu();

        int[] t = h.target();
        h.server.use(h.player, true);
        h.await("a stone sphere of radius 3", () -> h.block(t[0], t[1] + 3, t[2]).equals("minecraft:stone"));
        // No dirt within ±4 shows the click used the edited brush, not the one bound before the
        // test.
        assertEquals(0, h.count(t[0] - 4, t[1] - 4, t[2] - 4, t[0] + 4, t[1] + 4, t[2] + 4, "minecraft:dirt"));
    }

    @Test
    void navBarMovesBetweenSelectorAndSettingsAndRootReopensTheLast() {
        h.player.getInventory().setHeldItemSlot(0);
        openSelector();
        click(49, ClickType.LEFT);
        h.await("the settings of the held brush", () -> h.menu().getTitle().contains("Sphere"));
        h.closeMenu();
        // /1b1v with no argument reopens the last menu shown, here the settings.
        h.type("/1b1v");
        h.await("the settings again", () -> h.menu().getTitle().contains("Sphere"));
        click(49, ClickType.LEFT);
        h.await("the selector", () -> h.menu().getTitle().contains("Your brushes"));
    }
}
