/*
 * Handles the plugin's admin command. onCommand lets through the console or a sender holding
 * timercommand.admin, then dispatches on the first argument to one private handler per subcommand.
 * Handlers read and change ScheduledCommand entries through the shared CommandScheduler, word
 * their replies through LanguageManager keys and placeholder maps, and record changes through
 * CommandLogger. Add and edit parse type-specific tokens out of the argument array, join the rest
 * into the command text, and check that text against the plugin's BlockedCommandManager. Reload
 * stops the scheduler, reloads each config source, then starts it again.
 */
package com.torbelix.timerCommand;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

/**
 * Executor for the admin command; it holds references to the plugin's shared services, set once in
 * the constructor, and keeps no state of its own between calls.
 */
public class TimerCommandCommand implements CommandExecutor {
    /**
     * Gives access to the plugin config, the version from its description, and the
     * BlockedCommandManager, which add, edit and reload fetch on each call rather than storing.
     */
    private TimerCommand plugin;
    /**
     * Registry of scheduled commands by name; every lookup, add, remove and enable change goes
     * through it, as does the stop, load and start cycle on reload.
     */
    private CommandScheduler scheduler;
    /**
     * Source of almost every reply; getMessage is called with a bare key, with one placeholder
     * name and value, or with a map of placeholders.
     */
    private LanguageManager lang;
    private CommandMenuGUI menuGUI;
    /**
     * Receives info lines from menu opening, reload, toggle, add, edit and delete, and supplies
     * the text shown by the log subcommand.
     */
    private CommandLogger logger;

    /**
     * Stores the five shared services that every handler below uses.
     */
    public TimerCommandCommand(TimerCommand plugin, CommandScheduler scheduler,
                               LanguageManager lang, CommandMenuGUI menuGUI, CommandLogger logger) {
        this.plugin = plugin;
        this.scheduler = scheduler;
        this.lang = lang;
        this.menuGUI = menuGUI;
        this.logger = logger;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console needs no permission; any other sender needs timercommand.admin. The reply is
        // sent and true returned, so Bukkit does not also print the command's usage line.
        if (!sender.hasPermission("timercommand.admin") && !(sender instanceof ConsoleCommandSender)) {
            sender.sendMessage("§c✗ " + lang.getMessage("no_permission"));
            return true;
        }

        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        // Only the subcommand word is lowercased, so "/tc LIST" and "/tc list" reach the same
        // case; names and command text in later arguments keep their case.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "list":
                showList(sender);
                break;
            case "menu":
                openMenu(sender);
                break;
            case "reload":
                reloadConfig(sender);
                break;
            case "status":
                showStatus(sender);
                break;
            // Subcommands that take a name need args[1]; with only the subcommand word they print
            // the usage text and stop without calling a handler.
            case "run":
                if (args.length < 2) {
                    sender.sendMessage(lang.getMessage("commands.add.usage"));
                    return true;
                }
                executeCommand(sender, args[1]);
                break;
            case "toggle":
                if (args.length < 2) {
                    sender.sendMessage(lang.getMessage("commands.add.usage"));
                    return true;
                }
                toggleCommand(sender, args[1]);
                break;
            case "info":
                if (args.length < 2) {
                    sender.sendMessage(lang.getMessage("commands.add.usage"));
                    return true;
                }
                showInfo(sender, args[1]);
                break;
            // Add needs at least a type and a name. For "/tc add TIME daily 08:30 say hi", args[1]
            // is "TIME", args[2] is "daily", and option and command parsing starts at index 3.
            case "add":
                if (args.length < 3) {
                    sender.sendMessage(lang.getMessage("commands.add.usage"));
                    return true;
                }
                addCommand(sender, args[1], args[2], args, 3);
                break;
            // Delete and remove are aliases for the same handler.
            case "delete":
            case "remove":
                if (args.length < 2) {
                    sender.sendMessage(lang.getMessage("commands.add.usage"));
                    return true;
                }
                deleteCommand(sender, args[1]);
                break;
            // Edit needs a name, a property and at least one value token, so args.length must be 4
            // or more. editCommand relies on this when it reads args[3] without a bound check.
            case "edit":
                if (args.length < 4) {
                    sender.sendMessage(lang.getMessage("commands.add.usage"));
                    sender.sendMessage(lang.getMessage("commands.edit.properties"));
                    return true;
                }
                editCommand(sender, args[1], args[2], args, 3);
                break;
            case "log":
                showLog(sender);
                break;
            case "help":
                showHelp(sender);
                break;
            // Unknown subcommands show the help text rather than an error.
            default:
                showHelp(sender);
                break;
        }
        // Every path returns true, so Bukkit never adds its own usage line after these replies.
        return true;
    }

    private void openMenu(CommandSender sender) {
        // menuGUI.openMainMenu takes a Player, so the console and other non-player senders get
        // only_players, and nothing is logged.
        if (!(sender instanceof Player)) {
            sender.sendMessage(lang.getMessage("only_players"));
            return;
        }
        Player player = (Player) sender;
        menuGUI.openMainMenu(player);
        logger.logInfo("Player " + player.getName() + " opened the menu");
    }

    private void showList(CommandSender sender) {
        // The title, header and footer are sent before the empty check, so an empty registry still
        // shows the frame, followed by list_empty.
        sender.sendMessage(lang.getMessage("list_title"));
        sender.sendMessage(lang.getMessage("list_header"));
        sender.sendMessage(lang.getMessage("list_footer"));

        if (scheduler.getCommands().isEmpty()) {
            sender.sendMessage(lang.getMessage("list_empty"));
            return;
        }

        // Entries come in the order of the scheduler's map, and each prints four lines and a blank
        // separator.
        for (Map.Entry<String, ScheduledCommand> entry : scheduler.getCommands().entrySet()) {
            ScheduledCommand cmd = entry.getValue();
            String status = cmd.isEnabled() ? lang.getMessage("list_enabled") : lang.getMessage("list_disabled");
            String typeDisplay;

            // Only the three types below get a dedicated label; any other type string, such as
            // WEEKLY or GAME_TIME, shows the fixed text §bUnknown.
            switch (cmd.getType()) {
                case "TIME":
                    typeDisplay = lang.getMessage("type_time", "time", cmd.getScheduledTimesDisplay());
                    break;
                case "INTERVAL":
                    // Integer division of the stored interval by 20, so 36000 shows as 1800 and 30
                    // shows as 1, dropping the remainder.
                    typeDisplay = lang.getMessage("type_interval", "interval", String.valueOf(cmd.getInterval() / 20));
                    break;
                case "MONTHLY_DAY":
                    typeDisplay = lang.getMessage("type_monthly", "day", String.valueOf(cmd.getDayOfMonth()));
                    break;
                default:
                    typeDisplay = "§bUnknown";
            }

            // The same map feeds all four line templates; each template uses only the keys it
            // names.
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("name", entry.getKey());
            placeholders.put("status", status);
            placeholders.put("command", cmd.getCommand());
            placeholders.put("typeDisplay", typeDisplay);
            placeholders.put("description", cmd.getDescription());

            sender.sendMessage(lang.getMessage("list_item_name", placeholders));
            sender.sendMessage(lang.getMessage("list_item_command", placeholders));
            sender.sendMessage(lang.getMessage("list_item_type", placeholders));
            sender.sendMessage(lang.getMessage("list_item_description", placeholders));
            sender.sendMessage("");
        }
    }

    private void showStatus(CommandSender sender) {
        sender.sendMessage(lang.getMessage("status_title"));
        sender.sendMessage(lang.getMessage("status_header"));
        sender.sendMessage(lang.getMessage("status_footer"));

        // Counts only entries whose isEnabled is true. Count and total below both use the full map
        // size, so with 5 commands of which 3 are enabled, count and total are 5 and enabled is 3.
        long enabledCount = scheduler.getCommands().values().stream()
                .filter(ScheduledCommand::isEnabled)
                .count();

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("count", String.valueOf(scheduler.getCommands().size()));
        placeholders.put("enabled", String.valueOf(enabledCount));
        placeholders.put("total", String.valueOf(scheduler.getCommands().size()));
        placeholders.put("version", plugin.getDescription().getVersion());
        placeholders.put("timezone", scheduler.getTimezoneManager().getTimezoneDisplayName());
        placeholders.put("time", scheduler.getTimezoneManager().getCurrentDateTimeFormatted());

        sender.sendMessage(lang.getMessage("status_commands_count", placeholders));
        sender.sendMessage(lang.getMessage("status_commands_enabled", placeholders));
        sender.sendMessage(lang.getMessage("status_version", placeholders));
        sender.sendMessage(lang.getMessage("status_timezone", placeholders));
        sender.sendMessage(lang.getMessage("status_current_time", placeholders));
    }

    private void reloadConfig(CommandSender sender) {
        // This line is worded before lang.reload(), so it uses the language loaded before the
        // reload, while the success line at the end uses the reloaded one.
        sender.sendMessage("§e" + lang.getMessage("reload_message"));
        plugin.reloadConfig();
        lang.reload();
        plugin.getBlockedCommandManager().reload();
        menuGUI.reloadMenuConfig();
        // Stop comes before the timezone and command reload, and start only after both, so start
        // runs with the newly loaded timezone and command set.
        scheduler.stop();
        scheduler.getTimezoneManager().loadTimezone();
        scheduler.loadCommands();
        scheduler.start();
        sender.sendMessage("§a" + lang.getMessage("reload_success"));
        logger.logInfo("Configuration reloaded by " + sender.getName());
    }

    private void executeCommand(CommandSender sender, String commandName) {
        // No isEnabled check is made here, so a disabled command can still be run by hand;
        // cmd.execute() is called directly rather than through the scheduler's timing.
        ScheduledCommand cmd = scheduler.getCommand(commandName);

        if (cmd == null) {
            sender.sendMessage(lang.getMessage("run_not_found", "name", commandName));
            return;
        }

        // The confirmation is sent before execute, so it appears even if the run itself fails.
        sender.sendMessage(lang.getMessage("run_message", "name", commandName));
        cmd.execute();
    }

    private void toggleCommand(CommandSender sender, String commandName) {
        ScheduledCommand cmd = scheduler.getCommand(commandName);

        if (cmd == null) {
            sender.sendMessage(lang.getMessage("toggle_not_found", "name", commandName));
            return;
        }

        // The new state is the negation of the current one and is written through the scheduler,
        // not on cmd. The status text and log line below then read cmd.isEnabled() again after
        // this call.
        scheduler.updateCommandEnabledStatus(commandName, !cmd.isEnabled());
        String status = cmd.isEnabled() ? lang.getMessage("toggle_enabled") : lang.getMessage("toggle_disabled");

        // Double-brace initialisation: an anonymous HashMap subclass whose initializer puts both
        // entries. It captures commandName and status, which are effectively final.
        sender.sendMessage(lang.getMessage("toggle_message", new HashMap<String, String>() {{
            put("name", commandName);
            put("status", status);
        }}));

        logger.logInfo("Command " + commandName + " toggled to " + (cmd.isEnabled() ? "enabled" : "disabled") + " by " + sender.getName());
    }

    private void showInfo(CommandSender sender, String commandName) {
        ScheduledCommand cmd = scheduler.getCommand(commandName);

        if (cmd == null) {
            sender.sendMessage(lang.getMessage("info_not_found", "name", commandName));
            return;
        }

        sender.sendMessage(lang.getMessage("info_title"));
        sender.sendMessage(lang.getMessage("info_header"));
        sender.sendMessage(lang.getMessage("info_footer"));

        // Common lines are sent first. The type-specific cases below add their keys to this same
        // map before sending their extra lines.
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("name", cmd.getName());
        placeholders.put("description", cmd.getDescription());
        placeholders.put("status", cmd.isEnabled() ? lang.getMessage("list_enabled") : lang.getMessage("list_disabled"));
        placeholders.put("type", cmd.getType());
        placeholders.put("command", cmd.getCommand());
        placeholders.put("timezone", cmd.getTimezone());

        sender.sendMessage(lang.getMessage("info_name", placeholders));
        sender.sendMessage(lang.getMessage("info_description", placeholders));
        sender.sendMessage(lang.getMessage("info_status", placeholders));
        sender.sendMessage(lang.getMessage("info_type", placeholders));
        sender.sendMessage(lang.getMessage("info_command", placeholders));
        sender.sendMessage(lang.getMessage("info_timezone", placeholders));

        // Only TIME, INTERVAL and MONTHLY_DAY print extra lines, and any other type ends after the
        // timezone line. INTERVAL uses the same divide-by-20 display as the list, and MONTHLY_DAY
        // prints its day and then its time from getScheduledTime().
        switch (cmd.getType()) {
            case "TIME":
                placeholders.put("time", cmd.getScheduledTimesDisplay());
                sender.sendMessage(lang.getMessage("info_time", placeholders));
                break;
            case "INTERVAL":
                placeholders.put("interval", String.valueOf(cmd.getInterval() / 20));
                sender.sendMessage(lang.getMessage("info_interval", placeholders));
                break;
            case "MONTHLY_DAY":
                placeholders.put("day", String.valueOf(cmd.getDayOfMonth()));
                placeholders.put("time", cmd.getScheduledTime().toString());
                sender.sendMessage(lang.getMessage("info_day", placeholders));
                sender.sendMessage(lang.getMessage("info_time", placeholders));
                break;
        }
    }

    /**
     * The whole log content goes out as one message after the three frame lines.
     */
    private void showLog(CommandSender sender) {
        sender.sendMessage(lang.getMessage("log.title"));
        sender.sendMessage(lang.getMessage("log.header"));
        sender.sendMessage(lang.getMessage("log.footer"));
        sender.sendMessage(logger.getLogContent());
    }

    /**
     * The help text comes entirely from language keys, in fixed sections separated by blank lines;
     * nothing in it depends on the sender or on the registered commands.
     */
    private void showHelp(CommandSender sender) {
        sender.sendMessage(lang.getMessage("help.title"));
        sender.sendMessage(lang.getMessage("help.header"));
        sender.sendMessage(lang.getMessage("help.footer"));
        sender.sendMessage("");
        sender.sendMessage(lang.getMessage("help.basic_commands"));
        sender.sendMessage(lang.getMessage("help.cmd_help"));
        sender.sendMessage(lang.getMessage("help.cmd_list"));
        sender.sendMessage(lang.getMessage("help.cmd_menu"));
        sender.sendMessage(lang.getMessage("help.cmd_status"));
        sender.sendMessage(lang.getMessage("help.cmd_reload"));
        sender.sendMessage("");
        sender.sendMessage(lang.getMessage("help.creating_commands"));
        sender.sendMessage(lang.getMessage("help.time_usage"));
        sender.sendMessage(lang.getMessage("help.time_example"));
        sender.sendMessage(lang.getMessage("help.interval_usage"));
        sender.sendMessage(lang.getMessage("help.interval_example"));
        sender.sendMessage(lang.getMessage("help.monthly_usage"));
        sender.sendMessage(lang.getMessage("help.monthly_example"));
        sender.sendMessage(lang.getMessage("help.weekly_usage"));
        sender.sendMessage(lang.getMessage("help.weekly_example"));
        sender.sendMessage(lang.getMessage("help.game_time_usage"));
        sender.sendMessage(lang.getMessage("help.game_time_example"));
        sender.sendMessage("");
        sender.sendMessage(lang.getMessage("help.managing_commands"));
        sender.sendMessage(lang.getMessage("help.cmd_run"));
        sender.sendMessage(lang.getMessage("help.cmd_toggle"));
        sender.sendMessage(lang.getMessage("help.cmd_info"));
        sender.sendMessage(lang.getMessage("help.cmd_edit"));
        sender.sendMessage(lang.getMessage("help.cmd_delete"));
        sender.sendMessage("");
        sender.sendMessage(lang.getMessage("help.tips"));
        sender.sendMessage(lang.getMessage("help.tip_multiple"));
        sender.sendMessage(lang.getMessage("help.tip_placeholders"));
        sender.sendMessage(lang.getMessage("help.tip_timezone"));
        sender.sendMessage("");
    }

    /**
     * Creates and registers a new, enabled command. The type is checked case-insensitively and the
     * name must be free. Leading type-specific tokens are then taken from args, starting at
     * commandStartIndex, and the remaining tokens become the command text. That text must be
     * non-empty and not blocked, and setters apply the parsed or default schedule. The command
     * reaches the scheduler only if every step passes.
     */
    private void addCommand(CommandSender sender, String type, String name, String[] args, int commandStartIndex) {
        // Validate command type
        if (!type.equalsIgnoreCase("TIME") && !type.equalsIgnoreCase("INTERVAL") && !type.equalsIgnoreCase("MONTHLY_DAY") && !type.equalsIgnoreCase("WEEKLY") && !type.equalsIgnoreCase("GAME_TIME")) {
            sender.sendMessage(lang.getMessage("commands.add.invalid_type"));
            sender.sendMessage(lang.getMessage("commands.add.usage"));
            return;
        }

        // Check if command already exists
        if (scheduler.getCommand(name) != null) {
            sender.sendMessage(lang.getMessage("commands.add.exists", "name", name));
            return;
        }

        // Uppercased only after validation, so "time" and "TIME" both become TIME for the checks
        // and switch below and for the stored type.
        type = type.toUpperCase();
        StringBuilder commandBuilder = new StringBuilder();
        // Advances past each optional token consumed below; everything from this index to the end
        // of args becomes the command text.
        int actualCommandStart = commandStartIndex;

        // Parse optional parameters for different types
        String timeParam = null;
        String intervalParam = null;
        String dayParam = null;
        String weekDayParam = null;
        String worldParam = null;
        String tickParam = null;

        if (type.equals("TIME") && commandStartIndex < args.length) {
            String potentialTime = args[commandStartIndex];
            // Check if it looks like a time format (HH:MM or HH:MM:SS)
            if (potentialTime.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
                timeParam = potentialTime;
                actualCommandStart = commandStartIndex + 1;
            }
        } else if (type.equals("INTERVAL") && commandStartIndex < args.length) {
            String potentialInterval = args[commandStartIndex];
            // Check if it looks like a number (interval)
            if (potentialInterval.matches("\\d+")) {
                intervalParam = potentialInterval;
                actualCommandStart = commandStartIndex + 1;
            }
        } else if (type.equals("MONTHLY_DAY") && commandStartIndex < args.length) {
            String potentialDay = args[commandStartIndex];
            // Check if it looks like a day number (1-31)
            if (potentialDay.matches("\\d{1,2}")) {
                int dayNum = Integer.parseInt(potentialDay);
                if (dayNum >= 1 && dayNum <= 31) {
                    dayParam = potentialDay;
                    actualCommandStart = commandStartIndex + 1;
                    // Check if next parameter is time
                    if (actualCommandStart < args.length && args[actualCommandStart].matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
                        timeParam = args[actualCommandStart];
                        actualCommandStart++;
                    }
                }
            }
        } else if (type.equals("WEEKLY") && commandStartIndex < args.length) {
            String potentialDay = args[commandStartIndex];
            // Check if it looks like a day of week (1-7, Monday=1)
            if (potentialDay.matches("\\d{1,2}")) {
                int dayNum = Integer.parseInt(potentialDay);
                if (dayNum >= 1 && dayNum <= 7) {
                    weekDayParam = potentialDay;
                    actualCommandStart = commandStartIndex + 1;
                    // Required time parameter for WEEKLY
                    if (actualCommandStart < args.length && args[actualCommandStart].matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
                        timeParam = args[actualCommandStart];
                        actualCommandStart++;
                    } else {
                        sender.sendMessage("§c✗ " + lang.getMessage("commands.add.invalid_type"));
                        sender.sendMessage("§6Usage: /tc add WEEKLY <day> <time> <command>");
                        sender.sendMessage("§7Days: 1=Monday, 2=Tuesday, 3=Wednesday, 4=Thursday, 5=Friday, 6=Saturday, 7=Sunday");
                        sender.sendMessage("§7Time format: HH:mm or HH:mm:ss");
                        sender.sendMessage("§7Example: /tc add WEEKLY 5 22:59 say test");
                        return;
                    }
                } else {
                    sender.sendMessage("§c✗ " + lang.getMessage("commands.add.invalid_type"));
                    sender.sendMessage("§6Usage: /tc add WEEKLY <day> <time> <command>");
                    sender.sendMessage("§7Days: 1=Monday, 2=Tuesday, 3=Wednesday, 4=Thursday, 5=Friday, 6=Saturday, 7=Sunday");
                    sender.sendMessage("§7Time format: HH:mm or HH:mm:ss");
                    return;
                }
            } else {
                sender.sendMessage("§c✗ " + lang.getMessage("commands.add.invalid_type"));
                sender.sendMessage("§6Usage: /tc add WEEKLY <day> <time> <command>");
                sender.sendMessage("§7Days: 1=Monday, 2=Tuesday, 3=Wednesday, 4=Thursday, 5=Friday, 6=Saturday, 7=Sunday");
                sender.sendMessage("§7Time format: HH:mm or HH:mm:ss");
                return;
            }
        } else if (type.equals("GAME_TIME") && commandStartIndex < args.length) {
            // Any token is accepted as the world name, with no check that the world exists; the
            // token after it must be all digits. "/tc add GAME_TIME world 6000 say noon" gives
            // world "world", tick "6000" and command "say noon".
            worldParam = args[commandStartIndex];
            actualCommandStart = commandStartIndex + 1;

            // Next parameter must be the tick
            if (actualCommandStart < args.length && args[actualCommandStart].matches("\\d+")) {
                tickParam = args[actualCommandStart];
                actualCommandStart++;
            } else {
                sender.sendMessage("§c✗ " + lang.getMessage("commands.add.invalid_type"));
                sender.sendMessage("§6Usage: /tc add GAME_TIME <world> <tick> <command>");
                sender.sendMessage("§7World: Name of the world (e.g., world, world_nether)");
                sender.sendMessage("§7Tick: Game time in ticks (0-24000, where 6000=noon)");
                sender.sendMessage("§7Example: /tc add GAME_TIME world 6000 say noon");
                return;
            }
        }

        // Build command string from remaining args
        for (int i = actualCommandStart; i < args.length; i++) {
            commandBuilder.append(args[i]).append(" ");
        }
        String commandStr = commandBuilder.toString().trim();

        // Validate command is not empty
        if (commandStr.isEmpty()) {
            sender.sendMessage(lang.getMessage("commands.add.empty_command"));
            return;
        }

        // Check if command is blocked
        BlockedCommandManager blockedCmdManager = plugin.getBlockedCommandManager();
        // A null manager skips this check. It runs after the empty check, so the split always
        // yields a first word to name in the reply; "stop now" reports "stop".
        if (blockedCmdManager != null && blockedCmdManager.isCommandBlocked(commandStr)) {
            sender.sendMessage(lang.getMessage("commands.add.blocked_command", "command", commandStr.split("\\s+")[0]));
            return;
        }

        // Create new command
        ScheduledCommand cmd = new ScheduledCommand(name, commandStr, type, true,
                "New command", "server", scheduler.getTimezoneManager());

        try {
            switch (type) {
                case "TIME":
                    // Options missing from the input get defaults: 12:00:00 for TIME, MONTHLY_DAY
                    // and WEEKLY, 36000 for INTERVAL, day 1 for MONTHLY_DAY and tick 6000 for
                    // GAME_TIME.
                    if (timeParam != null) {
                        cmd.setScheduledTime(timeParam);
                    } else {
                        cmd.setScheduledTime("12:00:00"); // Default time (noon)
                    }
                    break;
                case "INTERVAL":
                    if (intervalParam != null) {
                        // The parsed digits are passed to setInterval as given, with no
                        // multiplication.
                        long interval = Long.parseLong(intervalParam);
                        cmd.setInterval(interval);
                    } else {
                        cmd.setInterval(36000); // Default 30 minutes
                    }
                    break;
                case "MONTHLY_DAY":
                    if (dayParam != null) {
                        int day = Integer.parseInt(dayParam);
                        cmd.setDayOfMonth(day);
                    } else {
                        cmd.setDayOfMonth(1); // Default to 1st day
                    }
                    if (timeParam != null) {
                        cmd.setScheduledTime(timeParam);
                    } else {
                        cmd.setScheduledTime("12:00:00"); // Default time
                    }
                    break;
                case "WEEKLY":
                    if (weekDayParam != null) {
                        int dayNum = Integer.parseInt(weekDayParam);
                        // Convert 1-7 to DayOfWeek (Monday=1 to Sunday=7)
                        DayOfWeek dayOfWeek = DayOfWeek.of(dayNum);
                        cmd.addDayOfWeek(dayOfWeek);
                    }
                    if (timeParam != null) {
                        cmd.setScheduledTime(timeParam);
                    } else {
                        cmd.setScheduledTime("12:00:00");
                    }
                    break;
                case "GAME_TIME":
                    if (worldParam != null) {
                        cmd.setGameTimeWorld(worldParam);
                        if (tickParam != null) {
                            long tick = Long.parseLong(tickParam);
                            // The range is inclusive: 0 and 24000 are accepted, while 24001
                            // returns an error and cmd, which already holds the world, is dropped
                            // without being registered.
                            if (tick >= 0 && tick <= 24000) {
                                cmd.setGameTimeTarget(tick);
                            } else {
                                sender.sendMessage("§c✗ Game time tick must be between 0 and 24000!");
                                return;
                            }
                        } else {
                            cmd.setGameTimeTarget(6000); // Default to noon
                        }
                    } else {
                        sender.sendMessage("§c✗ GAME_TIME requires a world name!");
                        return;
                    }
                    break;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(lang.getMessage("commands.add.invalid_parameter", "error", e.getMessage()));
            return;
        } catch (Exception e) {
            sender.sendMessage(lang.getMessage("commands.add.error", "error", e.getMessage()));
            return;
        }

        // Registration happens only after every check and setter above has passed.
        scheduler.addCommand(name, cmd);
        sender.sendMessage(lang.getMessage("commands.add.success", "name", name));
        logger.logInfo("Command " + name + " added by " + sender.getName());
    }

    /**
     * Changes one property of an existing command. The property name is lowercased, and value
     * tokens start at valueStartIndex. Most properties go straight to the ScheduledCommand through
     * its setters, while enabled goes through the scheduler. The change is logged only when the
     * switch ends with break.
     */
    private void editCommand(CommandSender sender, String name, String property, String[] args, int valueStartIndex) {
        ScheduledCommand cmd = scheduler.getCommand(name);

        if (cmd == null) {
            sender.sendMessage(lang.getMessage("commands.edit.not_found", "name", name));
            return;
        }

        property = property.toLowerCase();

        try {
            switch (property) {
                case "command":
                    // All tokens from valueStartIndex on are joined, so the new command can have
                    // several words, as in add.
                    StringBuilder cmdBuilder = new StringBuilder();
                    for (int i = valueStartIndex; i < args.length; i++) {
                        cmdBuilder.append(args[i]).append(" ");
                    }
                    String newCommandStr = cmdBuilder.toString().trim();

                    // Check if new command is blocked
                    BlockedCommandManager blockedCmdManager = plugin.getBlockedCommandManager();
                    if (blockedCmdManager != null && blockedCmdManager.isCommandBlocked(newCommandStr)) {
                        sender.sendMessage(lang.getMessage("commands.edit.command_blocked", "command", newCommandStr.split("\\s+")[0]));
                        return;
                    }

                    cmd.setCommand(newCommandStr);
                    sender.sendMessage(lang.getMessage("commands.edit.command_updated", "name", name));
                    break;

                case "time":
                    // The value goes to setScheduledTime without any shape check here. Only
                    // NumberFormatException is caught by this method, so any other exception from
                    // the setter leaves it.
                    if (valueStartIndex < args.length) {
                        cmd.setScheduledTime(args[valueStartIndex]);
                        sender.sendMessage(lang.getMessage("commands.edit.time_updated", "name", name));
                    } else {
                        sender.sendMessage(lang.getMessage("commands.edit.time_required"));
                    }
                    break;

                case "interval":
                    if (valueStartIndex < args.length) {
                        // As in add, the number goes to setInterval as given. A non-numeric value
                        // throws NumberFormatException and gets the invalid_value reply.
                        long interval = Long.parseLong(args[valueStartIndex]);
                        cmd.setInterval(interval);
                        sender.sendMessage(lang.getMessage("commands.edit.interval_updated", "name", name));
                    } else {
                        sender.sendMessage(lang.getMessage("commands.edit.interval_required"));
                    }
                    break;

                case "day":
                    if (valueStartIndex < args.length) {
                        int day = Integer.parseInt(args[valueStartIndex]);
                        // Uses the same 1 to 31 range as add. Out-of-range values return before
                        // the log line, so nothing is logged.
                        if (day >= 1 && day <= 31) {
                            cmd.setDayOfMonth(day);
                            sender.sendMessage(lang.getMessage("commands.edit.day_updated", "name", name));
                        } else {
                            sender.sendMessage(lang.getMessage("commands.edit.day_invalid"));
                            return;
                        }
                    } else {
                        sender.sendMessage(lang.getMessage("commands.edit.day_required"));
                    }
                    break;

                case "timezone":
                    if (valueStartIndex < args.length) {
                        cmd.setTimezone(args[valueStartIndex]);
                        sender.sendMessage(lang.getMessage("commands.edit.timezone_updated", "name", name));
                    } else {
                        sender.sendMessage(lang.getMessage("commands.edit.timezone_required"));
                    }
                    break;

                case "type":
                    if (valueStartIndex < args.length) {
                        // Only the type string changes: fields set for the old type, such as time,
                        // interval, day, world or tick, stay on cmd, and this handler sets no
                        // other field.
                        String newType = args[valueStartIndex].toUpperCase();
                        if (newType.equals("TIME") || newType.equals("INTERVAL") || newType.equals("MONTHLY_DAY") || newType.equals("WEEKLY") || newType.equals("GAME_TIME")) {
                            cmd.setType(newType);
                            Map<String, String> typePlaceholders = new HashMap<>();
                            typePlaceholders.put("name", name);
                            typePlaceholders.put("newType", newType);
                            sender.sendMessage(lang.getMessage("commands.edit.type_updated", typePlaceholders));
                        } else {
                            sender.sendMessage(lang.getMessage("commands.edit.type_invalid"));
                            return;
                        }
                    } else {
                        sender.sendMessage(lang.getMessage("commands.edit.type_required"));
                    }
                    break;

                case "days":
                    // The days given replace the list, as numbers 1 to 7 with Monday = 1, as add
                    // takes them.
                    List<DayOfWeek> days = new ArrayList<>();
                    // Each token is parsed and checked before anything changes. The first value
                    // outside 1 to 7 returns before setDaysOfWeek, and a non-number throws
                    // NumberFormatException, so the old list stays in both cases. "days 1 3 5"
                    // gives MONDAY, WEDNESDAY, FRIDAY.
                    for (int i = valueStartIndex; i < args.length; i++) {
                        int dayNum = Integer.parseInt(args[i]);
                        if (dayNum < 1 || dayNum > 7) {
                            sender.sendMessage(lang.getMessage("commands.edit.days_invalid"));
                            return;
                        }
                        days.add(DayOfWeek.of(dayNum));
                    }
                    cmd.setDaysOfWeek(days);
                    sender.sendMessage(lang.getMessage("commands.edit.days_updated", "name", name));
                    break;

                case "world":
                    // No bound check is needed, because onCommand calls editCommand only with at
                    // least four args. The world name is not verified.
                    cmd.setGameTimeWorld(args[valueStartIndex]);
                    sender.sendMessage(lang.getMessage("commands.edit.world_updated", "name", name));
                    break;

                case "tick":
                    long tick = Long.parseLong(args[valueStartIndex]);
                    // The same inclusive range that add checks.
                    if (tick < 0 || tick > 24000) {
                        sender.sendMessage(lang.getMessage("commands.edit.tick_invalid"));
                        return;
                    }
                    cmd.setGameTimeTarget(tick);
                    sender.sendMessage(lang.getMessage("commands.edit.tick_updated", "name", name));
                    break;

                case "enabled":
                    if (valueStartIndex < args.length) {
                        // Boolean.parseBoolean returns true only for "true" in any letter case;
                        // "yes", "on" or "1" all set the command disabled.
                        boolean enabled = Boolean.parseBoolean(args[valueStartIndex]);
                        scheduler.updateCommandEnabledStatus(name, enabled);

                        String status = enabled ? lang.getMessage("toggle_enabled") : lang.getMessage("toggle_disabled");
                        Map<String, String> placeholders = new HashMap<>();
                        placeholders.put("name", name);
                        placeholders.put("status", status);
                        sender.sendMessage(lang.getMessage("commands.edit.enabled_updated", placeholders));
                    } else {
                        sender.sendMessage(lang.getMessage("commands.edit.enabled_required"));
                    }
                    break;

                default:
                    sender.sendMessage(lang.getMessage("commands.edit.unknown_property", "property", property));
                    sender.sendMessage(lang.getMessage("commands.edit.properties"));
                    return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(lang.getMessage("commands.edit.invalid_value", "error", e.getMessage()));
            return;
        }

        // Reached after every case that ends in break; the early returns above skip it.
        logger.logInfo("Command " + name + " edited property " + property + " by " + sender.getName());
    }

    private void deleteCommand(CommandSender sender, String name) {
        ScheduledCommand cmd = scheduler.getCommand(name);

        if (cmd == null) {
            sender.sendMessage(lang.getMessage("commands.delete.not_found", "name", name));
            return;
        }

        // The lookup above only chooses between the not-found reply and removal; removeCommand is
        // given the name as typed.
        scheduler.removeCommand(name);
        sender.sendMessage(lang.getMessage("commands.delete.success", "name", name));
        logger.logInfo("Command " + name + " deleted by " + sender.getName());
    }

    /**
     * Multiplies seconds by 20 ticks per second, so "30" gives 600. A non-number is rethrown as
     * IllegalArgumentException with the input in the message.
     */
    private long parseInterval(String intervalStr) {
        try {
            long interval = Long.parseLong(intervalStr);
            return interval * 20; // Convert seconds to ticks
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid interval: " + intervalStr);
        }
    }

    /**
     * Accepts 1 to 31 inclusive. A non-number and an out-of-range value both end in
     * IllegalArgumentException naming the input.
     */
    private int parseDay(String dayStr) {
        try {
            int day = Integer.parseInt(dayStr);
            if (day < 1 || day > 31) {
                throw new IllegalArgumentException("Day must be between 1 and 31: " + dayStr);
            }
            return day;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid day: " + dayStr);
        }
    }

    /**
     * Accepts exactly two colon-separated parts, hours 0 to 23 and minutes 0 to 59, and returns
     * (hours * 60 + minutes) * 20: "07:30" gives (420 + 30) * 20 = 9000. "08:30:00" has three
     * parts and is rejected.
     */
    private long parseTime(String timeStr) {
        String[] parts = timeStr.split(":");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Invalid time format, use HH:mm");
        }

        int hours, minutes;
        try {
            hours = Integer.parseInt(parts[0]);
            minutes = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid time format, use HH:mm");
        }

        if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59) {
            throw new IllegalArgumentException("Invalid time, out of range: " + timeStr);
        }

        return (hours * 60 + minutes) * 20;
    }
}
