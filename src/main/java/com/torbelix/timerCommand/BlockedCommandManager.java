/*
 * Keeps a set of blocked command names read from the "block-commands" config list and answers
 * whether a command line starts with one of them. Every name is trimmed and lowercased on load,
 * add and remove, and the check normalizes the incoming line the same way, so matching ignores
 * case and surrounding spaces. Runtime additions and removals change only the in-memory set, and
 * reload clears it and rebuilds it from the config.
 */
package com.torbelix.timerCommand;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

public class BlockedCommandManager {
    private TimerCommand plugin;
    /**
     * Holds only trimmed, lowercase, non-empty names, so entries that differ only in case or
     * spacing collapse into one.
     */
    private Set<String> blockedCommands;

    public BlockedCommandManager(TimerCommand plugin) {
        this.plugin = plugin;
        this.blockedCommands = new HashSet<>();
        loadBlockedCommands();
    }

    private void loadBlockedCommands() {
        // Clearing first means a reload drops any runtime additions that are not in the config,
        // and brings back any runtime removals that are.
        blockedCommands.clear();
        FileConfiguration config = plugin.getConfig();

        if (!config.contains("block-commands")) {
            Bukkit.getLogger().info("✓ TimerCommand: No blocked commands configured");
            return;
        }

        List<String> blocked = config.getStringList("block-commands");
        if (blocked == null || blocked.isEmpty()) {
            Bukkit.getLogger().info("✓ TimerCommand: No blocked commands configured");
            return;
        }

        for (String cmd : blocked) {
            // Null or blank entries are skipped, and an entry like "  Fly " is stored as "fly".
            if (cmd != null && !cmd.trim().isEmpty()) {
                blockedCommands.add(cmd.trim().toLowerCase());
            }
        }

        Bukkit.getLogger().info("✓ TimerCommand: Loaded " + blockedCommands.size() + " blocked command(s)");
        for (String cmd : blockedCommands) {
            Bukkit.getLogger().info("  - " + cmd);
        }
    }

    /**
     * Zkontroluje, zda je příkaz zablokovaný
     * Porovnává pouze první slovo příkazu
     */
    public boolean isCommandBlocked(String command) {
        if (command == null || command.trim().isEmpty()) {
            return false;
        }

        String commandLower = command.trim().toLowerCase();
        // Only the first whitespace-separated word is compared, so "GameMode creative Steve" is
        // blocked when "gamemode" is in the set, and arguments never affect the result.
        String[] parts = commandLower.split("\\s+");
        
        if (parts.length == 0) {
            return false;
        }

        String mainCommand = parts[0];

        // Kontroluj, zda je to blokovaný příkaz
        for (String blocked : blockedCommands) {
            if (mainCommand.equals(blocked)) {
                return true;
            }
        }

        return false;
    }

    public Set<String> getBlockedCommands() {
        // Returns a copy, so callers cannot change the blocked set through the returned set.
        return new HashSet<>(blockedCommands);
    }

    public void reload() {
        loadBlockedCommands();
        Bukkit.getLogger().info("✓ TimerCommand: Blocked commands reloaded!");
    }

    public void addBlockedCommand(String command) {
        if (command != null && !command.trim().isEmpty()) {
            blockedCommands.add(command.trim().toLowerCase());
            // The log shows the name as it was passed in, while the set stores its trimmed
            // lowercase form.
            Bukkit.getLogger().info("✓ TimerCommand: Blocked command '" + command + "' added");
        }
    }

    public void removeBlockedCommand(String command) {
        if (command != null && !command.trim().isEmpty()) {
            blockedCommands.remove(command.trim().toLowerCase());
            Bukkit.getLogger().info("✓ TimerCommand: Blocked command '" + command + "' removed");
        }
    }
}
