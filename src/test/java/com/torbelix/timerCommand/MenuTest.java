/*
 * Opens /tc menu as an admin player and inspects or clicks the 54-slot chest. Slots 0 to 44 hold
 * one item per timer, lime for enabled and red for disabled; the bottom row holds paper in slot 49
 * and page arrows in 48 and 50 only when there is a page to move to. click() and drag() return the
 * inventory events, which show whether the menu cancelled them.
 */
package com.torbelix.timerCommand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** /tc menu: the paged chest menu, driven by a stand-in player's clicks. */
class MenuTest extends ServerTest {

    /**
     * Each test starts a fresh server holding the two default timers.
     */
    private StandInPlayer openMenu() throws Exception {
        start();
        StandInPlayer admin = server.addPlayer("Admin", true);
        server.dispatchCommand(admin, "tc menu");
        return admin;
    }

    private static Inventory menu(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    /**
     * Finds a timer's item by its display name, the timer name after the yellow colour code;
     * returns -1 when no slot matches.
     */
    private static int slotOf(Inventory inventory, String timer) {
        for (int slot = 0; slot < 45; slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getItemMeta().getDisplayName().equals("§e" + timer)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Collects the display names of the 45 timer slots in slot order, skipping empty ones, so
     * whole pages can be compared.
     */
    private static List<String> names(Inventory inventory) {
        List<String> names = new ArrayList<>();
        for (int slot = 0; slot < 45; slot++) {
            if (inventory.getItem(slot) != null) {
                names.add(inventory.getItem(slot).getItemMeta().getDisplayName());
            }
        }
        return names;
    }

    @Test
    void menuShowsOneItemPerTimerAndOnlyPlayersMayOpenIt() throws Exception {
        StandInPlayer admin = openMenu();
        Inventory menu = menu(admin);
        assertEquals(54, menu.getSize());
        assertTrue(admin.getOpenInventory().getTitle().contains("TimerCommand"));
        assertEquals(2, names(menu).size());
        // The default announcement is enabled and restart_warning disabled, hence the two colours.
        assertEquals(Material.LIME_CONCRETE, menu.getItem(slotOf(menu, "announcement")).getType());
        assertEquals(Material.RED_CONCRETE, menu.getItem(slotOf(menu, "restart_warning")).getType());
        assertEquals(Material.PAPER, menu.getItem(49).getType());
        // Two timers fit on one page, so neither arrow is shown.
        assertNull(menu.getItem(48));
        assertNull(menu.getItem(50));

        assertEquals(List.of("§c✗ Only players can open the menu."), console("tc menu"));
    }

    @Test
    void leftClickTogglesAndSavesRightClickDeletes() throws Exception {
        StandInPlayer admin = openMenu();
        // false is a left click: it toggles the timer, saves it, redraws the item in red, and the
        // event is cancelled so the item stays in the chest.
        assertTrue(admin.click(slotOf(menu(admin), "announcement"), false).isCancelled());
        assertFalse(plugin.getScheduler().getCommand("announcement").isEnabled());
        File commands = new File(plugin.getDataFolder(), "commands.yml");
        assertFalse(YamlConfiguration.loadConfiguration(commands).getBoolean("scheduled-commands.announcement.enabled", true));
        assertEquals(Material.RED_CONCRETE, menu(admin).getItem(slotOf(menu(admin), "announcement")).getType());
        assertEquals("§a✓ Timer 'announcement' is now §cdisabled§a.", admin.getMessages().get(0));

        // true is a right click, which deletes the timer from the scheduler and the file and logs
        // the player's name.
        admin.click(slotOf(menu(admin), "restart_warning"), true);
        assertNull(plugin.getScheduler().getCommand("restart_warning"));
        assertFalse(YamlConfiguration.loadConfiguration(commands).contains("scheduled-commands.restart_warning"));
        assertEquals(List.of("§eannouncement"), names(menu(admin)));
        assertTrue(read("log.log").contains("DELETED (GUI by Admin): restart_warning"));
    }

    @Test
    void arrowsPagePastFortyFiveTimers() throws Exception {
        StandInPlayer admin = openMenu();
        // 48 new timers plus the two defaults make 50: 45 on the first page and 5 on the second.
        for (int i = 0; i < 48; i++) {
            console("tc add INTERVAL timer" + i + " 36000 say " + i);
        }
        // Reopened so the menu includes the timers just added.
        server.dispatchCommand(admin, "tc menu");
        List<String> first = names(menu(admin));
        assertEquals(45, first.size());
        assertEquals(Material.ARROW, menu(admin).getItem(50).getType());
        assertNull(menu(admin).getItem(48));

        // The next arrow in 50 turns the page; the second page then shows a back arrow in 48 and
        // no next arrow.
        admin.click(50, false);
        List<String> second = names(menu(admin));
        assertEquals(5, second.size());
        assertTrue(second.stream().noneMatch(first::contains));
        assertEquals(Material.ARROW, menu(admin).getItem(48).getType());
        assertNull(menu(admin).getItem(50));

        admin.click(48, false);
        // Going back shows the same 45 names in the same order.
        assertEquals(first, names(menu(admin)));
    }

    @Test
    void itemsCannotBeTakenOrDragged() throws Exception {
        StandInPlayer admin = openMenu();
        // A click on an empty timer slot, a right click on the paper and a drag are all cancelled,
        // and no timer is lost.
        assertTrue(admin.click(40, false).isCancelled());
        assertTrue(admin.click(49, true).isCancelled());
        assertTrue(admin.drag().isCancelled());
        assertEquals(2, plugin.getScheduler().getCommands().size());
    }
}
