/*
 * Builds a paged 54-slot chest menu listing the commands held by CommandScheduler and handles
 * clicks in it. A left-click toggles a command's enabled flag, a right-click deletes the command,
 * and arrow buttons change the page. Slots 0–44 hold one item per command, and the bottom row
 * holds the previous button at 48, an info item at 49 and the next button at 50. Each player's
 * page is kept in playerPages, so after any change the menu is redrawn on that page from the
 * scheduler's current commands. A click is matched to its command by the item's display name with
 * the colour prefix removed.
 */
package com.torbelix.timerCommand;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CommandMenuGUI implements Listener {
    private CommandScheduler scheduler;
    private LanguageManager lang;
    private TimerCommand plugin;
    /**
     * Equals the top five rows of the 54-slot inventory, leaving the sixth row for navigation and
     * info.
     */
    private static final int ITEMS_PER_PAGE = 45; // 0-44
    /**
     * Remembers each player's last page so reopening or refreshing after a click stays on the same
     * page. Weak keys let a player who has left be dropped.
     */
    private Map<Player, Integer> playerPages = new WeakHashMap<>();

    public CommandMenuGUI(TimerCommand plugin, CommandScheduler scheduler, LanguageManager lang) {
        this.plugin = plugin;
        this.scheduler = scheduler;
        this.lang = lang;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Otevře hlavní menu pro hráče
     */
    public void openMainMenu(Player player) {
        // A player with no stored page opens at page 0.
        int page = playerPages.getOrDefault(player, 0);
        openMainMenuPage(player, page);
    }

    /**
     * Otevře konkrétní stránku hlavního menu
     */
    private void openMainMenuPage(Player player, int page) {
        List<ScheduledCommand> commands = new ArrayList<>(scheduler.getCommands().values());
        // Ceiling division: 46 commands give (46 + 44) / 45 = 2 pages, 45 commands give 1, and 0
        // commands give 0.
        int maxPages = (commands.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;
        
        if (page < 0) page = 0;
        // With no commands maxPages is 0, so this clamp is skipped, page stays 0 and only the info
        // item is drawn. A stored page 3 becomes page 1 when deletions leave only 2 pages.
        if (page >= maxPages && maxPages > 0) page = maxPages - 1;
        
        // Stores the clamped page, so later clicks and refreshes start from a page that exists.
        playerPages.put(player, page);

        String menuTitle = lang.getMessage("menu.title");

        // The inventory has no holder, so the click and drag handlers recognise the menu only by
        // the view title.
        Inventory inv = Bukkit.createInventory(null, 54, menuTitle);

        // Page 1 covers indices 45 to 89. With 46 commands endIndex is 46, so only slot 0 is
        // filled.
        int startIndex = page * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, commands.size());

        int slot = 0;
        for (int i = startIndex; i < endIndex && slot < ITEMS_PER_PAGE; i++, slot++) {
            ScheduledCommand cmd = commands.get(i);
            ItemStack item = createCommandItem(cmd);
            inv.setItem(slot, item);
        }

        // Navigační tlačítka
        if (page > 0) {
            // Shown only on pages after the first.
            inv.setItem(48, createNavigationButton("◀ " + lang.getMessage("menu.previous_button")));
        }

        // Shown only when commands remain after this page, which matches the page-count check in
        // the click handler.
        if (endIndex < commands.size()) {
            inv.setItem(50, createNavigationButton(lang.getMessage("menu.next_button") + " ▶"));
        }

        // Info item ve spodním centru
        inv.setItem(49, createInfoItem(page, maxPages));

        player.openInventory(inv);
    }

    public void reloadMenuConfig() {
    }    

    /**
     * Vytvoří item pro zobrazení příkazu
     */
    private ItemStack createCommandItem(ScheduledCommand cmd) {
        // Green concrete marks an enabled command and red a disabled one, so the status shows
        // without reading the lore.
        Material material = cmd.isEnabled() ? Material.LIME_CONCRETE : Material.RED_CONCRETE;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            // onInventoryClick strips this "§e" prefix to get the command name back, so the two
            // must change together.
            meta.setDisplayName("§e" + cmd.getName());

            List<String> lore = new ArrayList<>();
            String enabledStatus = cmd.isEnabled() ? lang.getMessage("menu.command_status_enabled") : lang.getMessage("menu.command_status_disabled");
            lore.add(enabledStatus);

            lore.add("§7" + lang.getMessage("menu.type_label") + "§f" + cmd.getType());

            // Časové informace podle typu
            switch (cmd.getType()) {
                case "TIME":
                    lore.add("§7" + lang.getMessage("menu.time_label") + "§f" + cmd.getScheduledTimesDisplay());
                    break;
                case "INTERVAL":
                    lore.add("§7" + lang.getMessage("menu.interval_label") + "§f" + cmd.getInterval() + " ticks");
                    break;
                case "MONTHLY_DAY":
                    lore.add("§7" + lang.getMessage("menu.day_label") + "§f" + cmd.getDayOfMonth());
                    lore.add("§7" + lang.getMessage("menu.time_label") + "§f" + cmd.getScheduledTime());
                    break;
                case "WEEKLY":
                    lore.add("§7" + lang.getMessage("menu.time_label") + "§f" + cmd.getScheduledTime());
                    List<DayOfWeek> days = cmd.getDaysOfWeek();
                    if (days != null && !days.isEmpty()) {
                        StringBuilder daysStr = new StringBuilder();
                        for (int i = 0; i < days.size(); i++) {
                            if (i > 0) daysStr.append(", ");
                            // DayOfWeek names are cut to three letters, so MONDAY becomes MON.
                            daysStr.append(days.get(i).toString().substring(0, 3));
                        }
                        lore.add("§7" + lang.getMessage("menu.days_label") + "§f" + daysStr.toString());
                    }
                    break;
                case "GAME_TIME":
                    lore.add("§7" + lang.getMessage("menu.world_label") + "§f" + cmd.getGameTimeWorld());
                    lore.add("§7" + lang.getMessage("menu.game_time_label") + "§f" + cmd.getGameTimeTarget() + " ticks");
                    break;
            }

            // When the command list is not empty, up to three entries are previewed, each cut to
            // 30 characters, followed by a count of the rest. With 5 commands this gives three
            // lines plus "... a 2 more". The single command string is shown only when the list is
            // empty.
            if (!cmd.getCommands().isEmpty()) {
                lore.add("§7" + lang.getMessage("menu.commands_label") + "§f" + cmd.getCommands().size() + " commands");
                for (int i = 0; i < Math.min(3, cmd.getCommands().size()); i++) {
                    lore.add("§8  - " + cmd.getCommands().get(i).substring(0, Math.min(30, cmd.getCommands().get(i).length())));
                }
                if (cmd.getCommands().size() > 3) {
                    lore.add("§8  ... a " + (cmd.getCommands().size() - 3) + " more");
                }
            } else if (cmd.getCommand() != null && !cmd.getCommand().isEmpty()) {
                lore.add("§7" + lang.getMessage("menu.command_label") + "§f" + cmd.getCommand());
            }

            lore.add("");
            lore.add(lang.getMessage("menu.command_toggle"));
            lore.add(lang.getMessage("menu.command_delete"));

            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Vytvoří navigační tlačítko
     */
    private ItemStack createNavigationButton(String text) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§6" + text);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Vytvoří info item
     */
    private ItemStack createInfoItem(int page, int maxPages) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(lang.getMessage("menu.title"));
            List<String> lore = new ArrayList<>();
            
            // The counts cover all commands in the scheduler at render time, not just those on the
            // shown page.
            List<ScheduledCommand> commands = new ArrayList<>(scheduler.getCommands().values());
            int totalCommands = commands.size();
            long enabledCommands = commands.stream().filter(ScheduledCommand::isEnabled).count();

            lore.add(lang.getMessage("menu.info_total") + totalCommands);
            lore.add(lang.getMessage("menu.info_enabled") + enabledCommands + "§7/" + totalCommands);
            lore.add("");
            lore.add(lang.getMessage("menu.info_help"));
            lore.add(lang.getMessage("menu.info_command"));

            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Zpracovává kliknutí v GUI
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player player = (Player) e.getWhoClicked();
        // Only views whose title contains "TimerCommand" are handled. Every other inventory passes
        // through untouched.
        if (!e.getView().getTitle().contains("TimerCommand")) return;

        // The click is cancelled before any other check, so no click anywhere in this view, even
        // on an empty slot, can move items.
        e.setCancelled(true);

        // Empty slots stop here, so a click on 48 or 50 does nothing when that button is not
        // shown.
        if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) return;

        int slot = e.getSlot();

        // Navigační buttony
        if (slot == 48) {
            // Previous button
            int page = playerPages.getOrDefault(player, 0);
            if (page > 0) {
                openMainMenuPage(player, page - 1);
            }
            return;
        } else if (slot == 50) {
            // Next button
            int page = playerPages.getOrDefault(player, 0);
            List<ScheduledCommand> commands = new ArrayList<>(scheduler.getCommands().values());
            // The page count is worked out again from the current commands, because commands may
            // have been added or removed since the page was drawn.
            int maxPages = (commands.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;
            if (page + 1 < maxPages) {
                openMainMenuPage(player, page + 1);
            }
            return;
        }

        // Info item nemá žádnou akci
        if (slot == 49) {
            return;
        }

        // Nebyl kliknut command item
        if (slot >= ITEMS_PER_PAGE) {
            return;
        }

        ItemStack clicked = e.getCurrentItem();

        if (clicked.getItemMeta() == null) return;

        // Removes the "§e" prefix added in createCommandItem to recover the scheduler key. If no
        // command has that name, for example because it was removed in the meantime, the click
        // does nothing.
        String commandName = clicked.getItemMeta().getDisplayName().replace("§e", "");
        ScheduledCommand cmd = scheduler.getCommand(commandName);

        if (cmd == null) return;

        if (e.isRightClick()) {
            // Smazáme příkaz
            scheduler.removeCommand(cmd.getName());
            if (cmd.getLogger() != null) {
                cmd.getLogger().logCommandDeletedByPlayer(cmd.getName(), player.getName());
            }
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("name", cmd.getName());
            player.sendMessage(lang.getMessage("commands.delete.success", placeholders));
            // Obnovíme menu
            int currentPage = playerPages.getOrDefault(player, 0);
            openMainMenuPage(player, currentPage);
        } else if (e.isLeftClick()) {
            // Toggle enabled status
            boolean newStatus = !cmd.isEnabled();
            scheduler.updateCommandEnabledStatus(cmd.getName(), newStatus);
            if (cmd.getLogger() != null) {
                cmd.getLogger().logCommandToggledByPlayer(cmd.getName(), newStatus, player.getName());
            }
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("name", cmd.getName());
            placeholders.put("status", newStatus ? lang.getMessage("commands.toggle.enabled") : lang.getMessage("commands.toggle.disabled"));
            player.sendMessage(lang.getMessage("commands.toggle.success", placeholders));
            // Obnovíme menu
            int currentPage = playerPages.getOrDefault(player, 0);
            openMainMenuPage(player, currentPage);
        }
    }

    /**
     * Zakáže přesouvání itemů v menu
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        if (!e.getView().getTitle().contains("TimerCommand")) return;
        // Drags are a separate event from clicks, so they are cancelled here as well to keep items
        // from being spread across slots.
        e.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
    }
}
