/*
 * Loads timed server commands from commands.yml into an in-memory map keyed by entry name, writes
 * changes back to that file, and runs one repeating Bukkit task that checks every stored command
 * about once per second. The constructor makes sure the file exists and parses it, but the map
 * stays empty until loadCommands is called; start then launches the timer and stop cancels it.
 * loadCommands reads each entry's shared fields, then its type-specific fields, and attaches the
 * logger and blocked-command manager before storing it. addCommand, removeCommand and
 * updateCommandEnabledStatus change the map and the parsed config together and save the file at
 * once.
 */
package com.torbelix.timerCommand;

import java.io.File;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

public class CommandScheduler {

    private TimerCommand plugin;
    /**
     * Keys are the YAML entry names under scheduled-commands; the timer task iterates these values
     * on every run.
     */
    private Map<String, ScheduledCommand> commands;
    private TimezoneManager timezoneManager;
    private BlockedCommandManager blockedCommandManager;
    /**
     * Holds -1 whenever no timer task is running; start and stop use this to avoid scheduling a
     * second timer or cancelling twice.
     */
    private int taskId = -1;
    private File commandsFile;
    private FileConfiguration commandsConfig;

    public CommandScheduler(TimerCommand plugin, TimezoneManager timezoneManager, BlockedCommandManager blockedCommandManager) {
        this.plugin = plugin;
        this.timezoneManager = timezoneManager;
        this.blockedCommandManager = blockedCommandManager;
        this.commands = new HashMap<>();
        this.commandsFile = new File(plugin.getDataFolder(), "commands.yml");
        loadCommandsFile();
    }

    private void loadCommandsFile() {
        if (!commandsFile.exists()) {
            // With false, the bundled default file is copied only on first run and an existing
            // file is never overwritten.
            plugin.saveResource("commands.yml", false);
        }
        commandsConfig = YamlConfiguration.loadConfiguration(commandsFile);
    }

    public void loadCommands() {
        // Clearing first and re-reading the file makes a reload drop entries deleted from disk and
        // pick up edits made outside the plugin.
        commands.clear();
        loadCommandsFile();

        if (!commandsConfig.contains("scheduled-commands")) {
            Bukkit.getLogger().warning("⚠ TimerCommand: No scheduled commands found in configuration!");
            return;
        }

        ConfigurationSection commandsSection = commandsConfig.getConfigurationSection("scheduled-commands");
        if (commandsSection == null) return;

        for (String key : commandsSection.getKeys(false)) {
            ConfigurationSection cmdSection = commandsSection.getConfigurationSection(key);
            if (cmdSection == null) continue;

            Object commandObj = cmdSection.get("command");
            Object commandsObj = cmdSection.get("commands");

            String command = null;
            List<String> commandsList = new ArrayList<>();

            // A commands list wins over a single command: if both keys exist, command stays null
            // and the list is used.
            if (commandsObj != null && commandsObj instanceof List) {
                commandsList = (List<String>) commandsObj;
            } else if (commandObj != null) {
                command = commandObj.toString();
            }
            String type = cmdSection.getString("type", "INTERVAL");
            boolean enabled = cmdSection.getBoolean("enabled", true);
            String description = cmdSection.getString("description", "No description");
            String timezone = timezoneManager.getDefaultTimezone();

            // An entry is skipped only when neither key yields anything; for example, an empty
            // commands list plus a command string is skipped, because the list branch ran and
            // command was never read.
            if (command == null || command.isEmpty()) {
                if (commandsList.isEmpty()) {
                    Bukkit.getLogger().warning("✗ TimerCommand: Command '" + key + "' has no command defined!");
                    continue;
                }
            }

            // The timezone always comes from the manager's default here; the entry itself is not
            // asked for one.
            ScheduledCommand scheduledCmd = new ScheduledCommand(key, command != null ? command : "", type, enabled, description, timezone, timezoneManager);

            if (!commandsList.isEmpty()) {
                scheduledCmd.setCommands(commandsList);
            }

            // Accepts a YAML number or a numeric string, so 40 and "40" both give 40; a value like
            // "abc" only logs a warning and leaves the default delay unset.
            Object delayObj = cmdSection.get("delay");
            if (delayObj != null) {
                try {
                    long delay;
                    if (delayObj instanceof Number) {
                        delay = ((Number) delayObj).longValue();
                    } else {
                        delay = Long.parseLong(delayObj.toString());
                    }
                    scheduledCmd.setDefaultDelay(delay);
                } catch (NumberFormatException e) {
                    Bukkit.getLogger().warning("⚠ TimerCommand: Command '" + key + "' has invalid delay value: " + delayObj);
                }
            }

            // The type match is case-sensitive; an unknown or lower-case type matches no case but
            // the command is still stored with only its shared fields.
            switch (type) {
                case "TIME":
                    List<String> times = getTimeStrings(cmdSection, "time");

                    // One time is stored through setScheduledTime and several through
                    // setScheduledTimes, mirroring how addCommand writes them back.
                    if (!times.isEmpty()) {
                        if (times.size() == 1) {
                            scheduledCmd.setScheduledTime(times.get(0));
                        } else {
                            scheduledCmd.setScheduledTimes(times);
                        }
                    } else {
                        Bukkit.getLogger().warning("⚠ TimerCommand: TIME command '" + key + "' has no valid time configured!");
                    }
                    break;

                case "INTERVAL":
                    // Without an interval key the value 36000 is used.
                    long interval = cmdSection.getLong("interval", 36000);
                    scheduledCmd.setInterval(interval);
                    break;

                case "MONTHLY_DAY":
                    int day = cmdSection.getInt("day", 1);
                    String monthTime = getTimeString(cmdSection, "time");

                    scheduledCmd.setDayOfMonth(day);
                    if (monthTime != null) {
                        scheduledCmd.setScheduledTime(monthTime);
                    }
                    break;

                case "WEEKLY":
                    String weeklyTime = getTimeString(cmdSection, "time");

                    if (weeklyTime != null) {
                        scheduledCmd.setScheduledTime(weeklyTime);
                    }

                    Object daysObj = cmdSection.get("days");
                    if (daysObj instanceof List) {
                        List<String> daysList = (List<String>) daysObj;
                        for (String dayStr : daysList) {
                            try {
                                // Day names are upper-cased first, so "monday" and "Monday" both
                                // resolve to DayOfWeek.MONDAY; a bad name is logged and the other
                                // days still apply.
                                DayOfWeek weekDay = DayOfWeek.valueOf(dayStr.toUpperCase());
                                scheduledCmd.addDayOfWeek(weekDay);
                            } catch (IllegalArgumentException e) {
                                Bukkit.getLogger().warning("⚠ TimerCommand: Invalid day '" + dayStr + "' in command '" + key + "'");
                            }
                        }
                    }
                    break;

                case "GAME_TIME":
                    String world = cmdSection.getString("world");
                    Object tickObj = cmdSection.get("tick");

                    // The 6000 default stays in effect when tick is missing or cannot be parsed.
                    long gameTicks = 6000;
                    if (tickObj != null) {
                        try {
                            if (tickObj instanceof Number) {
                                gameTicks = ((Number) tickObj).longValue();
                            } else {
                                gameTicks = Long.parseLong(tickObj.toString());
                            }
                        } catch (NumberFormatException e) {
                            Bukkit.getLogger().warning("⚠ TimerCommand: GAME_TIME command '" + key + "' has invalid tick value: " + tickObj);
                        }
                    }

                    // Without a world the command is still stored, but it gets no game-time world
                    // or target.
                    if (world != null && !world.isEmpty()) {
                        scheduledCmd.setGameTimeWorld(world);
                        scheduledCmd.setGameTimeTarget(gameTicks);
                    } else {
                        Bukkit.getLogger().warning("⚠ TimerCommand: GAME_TIME command '" + key + "' missing 'world' parameter!");
                    }
                    break;
            }

            // Every loaded command gets the same shared logger and blocked-command manager before
            // it goes into the map.
            scheduledCmd.setLogger(plugin.getCommandLogger());
            scheduledCmd.setBlockedCommandManager(blockedCommandManager);

            commands.put(key, scheduledCmd);
            Bukkit.getLogger().info("✓ TimerCommand: Command loaded '" + key + "' (type: " + type + ")");
        }
    }

    private void saveCommandsToFile() {
        try {
            commandsConfig.save(commandsFile);
        } catch (IOException e) {
            Bukkit.getLogger().warning("✗ TimerCommand: Could not save commands.yml: " + e.getMessage());
        }
    }

    public void removeCommand(String name) {
        commands.remove(name);
        // Setting the path to null deletes the whole entry from the YAML before saving.
        commandsConfig.set("scheduled-commands." + name, null);
        saveCommandsToFile();
        Bukkit.getLogger().info("✓ TimerCommand: Command '" + name + "' removed and saved!");
    }

    public void updateCommandEnabledStatus(String name, boolean enabled) {
        ScheduledCommand cmd = commands.get(name);
        // Unknown names are ignored, so nothing is written to disk for them.
        if (cmd != null) {
            cmd.setEnabled(enabled);
            commandsConfig.set("scheduled-commands." + name + ".enabled", enabled);
            saveCommandsToFile();
            Bukkit.getLogger().info("✓ TimerCommand: Command '" + name + "' status saved!");
        }
    }

    public void start() {
        // Cancelling any running timer first keeps at most one task alive when start is called
        // repeatedly.
        if (taskId != -1) {
            stop();
        }

        taskId = new BukkitRunnable() {
            @Override
            public void run() {
                // Commands added or removed through this class are seen on the next run, since the
                // live map is iterated each time.
                for (ScheduledCommand cmd : commands.values()) {
                    if (cmd.shouldExecute()) {
                        cmd.execute();
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 20).getTaskId();

        Bukkit.getLogger().info("✓ TimerCommand: Scheduler started!");
    }

    public void stop() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
            Bukkit.getLogger().info("✓ TimerCommand: Scheduler stopped!");
        }
    }

    public ScheduledCommand getCommand(String name) {
        return commands.get(name);
    }

    public Map<String, ScheduledCommand> getCommands() {
        return commands;
    }

    public void addCommand(String name, ScheduledCommand command) {
        // Only the keys written below are set; other keys already under this path in the file,
        // such as delay or description, are left as they were.
        commands.put(name, command);
        String basePath = "scheduled-commands." + name;
        commandsConfig.set(basePath + ".enabled", command.isEnabled());
        commandsConfig.set(basePath + ".type", command.getType());
        commandsConfig.set(basePath + ".command", command.getCommand());

        switch (command.getType()) {
            case "TIME":
                List<LocalTime> commandTimes = command.getScheduledTimes();
                // More than one time is written as a list, otherwise a single string built from
                // getScheduledTime.
                if (commandTimes.size() > 1) {
                    List<String> formattedTimes = new ArrayList<>();
                    for (LocalTime time : commandTimes) {
                        // A time of 7:05 becomes "07:05:00", which getTimeString accepts again on
                        // reload because it contains a colon.
                        formattedTimes.add(String.format("%02d:%02d:%02d", time.getHour(), time.getMinute(), time.getSecond()));
                    }
                    commandsConfig.set(basePath + ".time", formattedTimes);
                } else {
                    String timeString = String.format("%02d:%02d:%02d", command.getScheduledTime().getHour(), command.getScheduledTime().getMinute(), command.getScheduledTime().getSecond());
                    commandsConfig.set(basePath + ".time", timeString);
                }
                break;

            case "INTERVAL":
                commandsConfig.set(basePath + ".interval", command.getInterval());
                break;

            case "MONTHLY_DAY":
                commandsConfig.set(basePath + ".day", command.getDayOfMonth());
                String monthTimeString = String.format("%02d:%02d:%02d", command.getScheduledTime().getHour(), command.getScheduledTime().getMinute(), command.getScheduledTime().getSecond());
                commandsConfig.set(basePath + ".time", monthTimeString);
                break;

            case "WEEKLY":
                String weeklyTimeString = String.format("%02d:%02d:%02d", command.getScheduledTime().getHour(), command.getScheduledTime().getMinute(), command.getScheduledTime().getSecond());
                commandsConfig.set(basePath + ".time", weeklyTimeString);
                List<String> daysList = new ArrayList<>();
                for (DayOfWeek day : command.getDaysOfWeek()) {
                    // Days are written lower-case, for example "friday", and loadCommands
                    // upper-cases them back.
                    daysList.add(day.toString().toLowerCase());
                }
                commandsConfig.set(basePath + ".days", daysList);
                break;

            case "GAME_TIME":
                commandsConfig.set(basePath + ".world", command.getGameTimeWorld());
                commandsConfig.set(basePath + ".tick", command.getGameTimeTarget());
                break;
        }

        saveCommandsToFile();
        Bukkit.getLogger().info("✓ TimerCommand: Command '" + name + "' added and saved!");
    }

    public TimezoneManager getTimezoneManager() {
        return timezoneManager;
    }

    /**
     * Returns the raw value as text if it contains a colon, otherwise null; a value such as 1230
     * is rejected while "12:30" is kept unchanged.
     */
    private String getTimeString(ConfigurationSection section, String key) {
        Object value = section.get(key);
        if (value == null) return null;
        String str = value.toString();
        // HH:mm nebo HH:mm:ss vypadá jako čas — skalární string je validní
        return (str.contains(":")) ? str : null;
    }

    private List<String> getTimeStrings(ConfigurationSection section, String key) {
        List<String> result = new ArrayList<>();
        Object value = section.get(key);
        if (value == null) return result;
        // List items are trimmed, and null items or items without a colon are dropped, so
        // ["08:00", "noon", null] yields ["08:00"].
        if (value instanceof List<?>) {
            for (Object item : (List<?>) value) {
                if (item == null) continue;
                String str = item.toString().trim();
                if (str.contains(":")) result.add(str);
            }
        } else {
            // A scalar goes through the same colon check as a single time, giving a list of zero
            // or one entries.
            String single = getTimeString(section, key);
            if (single != null) result.add(single);
        }
        return result;
    }
}
