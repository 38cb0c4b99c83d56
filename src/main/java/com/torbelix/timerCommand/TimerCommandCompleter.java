/*
 * Suggests arguments for the timercommand command according to how many words have been typed. The
 * first word is matched against a fixed subcommand list, and the second against scheduled command
 * names or timer types. The third is matched against edit properties, and later words get
 * angle-bracket hints whose sequence depends on the type given to add. Matching is a
 * case-insensitive prefix test on the word being typed, and the result is a new list, empty when
 * nothing applies.
 */
package com.torbelix.timerCommand;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class TimerCommandCompleter implements TabCompleter {

    /**
     * Read at each request, so suggested names follow commands added to or removed from the
     * scheduler.
     */
    private CommandScheduler scheduler;

    public TimerCommandCompleter(CommandScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Subcommands
            String input = args[0].toLowerCase();
            List<String> subcommands = List.of("list", "status", "reload", "run", "toggle", "info", "menu", "log", "help", "add", "edit");
            for (String cmd : subcommands) {
                if (cmd.startsWith(input)) {
                    completions.add(cmd);
                }
            }
        } else if (args.length == 2) {
            String subcommand = args[0].toLowerCase();
            String input = args[1].toLowerCase();

            // Command names for run/toggle/info/edit
            if (subcommand.equals("run") || subcommand.equals("toggle") || subcommand.equals("info") || subcommand.equals("edit")) {
                // Keys are compared in lower case but added unchanged, so input "dai" suggests a
                // command stored as "DailyReward".
                for (String commandName : scheduler.getCommands().keySet()) {
                    if (commandName.toLowerCase().startsWith(input)) {
                        completions.add(commandName);
                    }
                }
            }
            // Timer types for add
            else if (subcommand.equals("add")) {
                String[] types = {"TIME", "INTERVAL", "MONTHLY_DAY", "WEEKLY", "GAME_TIME"};
                for (String type : types) {
                    // The type is lowered only for the comparison and offered in upper case, so
                    // "we" gives WEEKLY.
                    if (type.toLowerCase().startsWith(input)) {
                        completions.add(type);
                    }
                }
            }
        } else if (args.length == 3) {
            String subcommand = args[0].toLowerCase();

            // For add, the third word is a new name, so one fixed hint is offered whatever has
            // been typed.
            if (subcommand.equals("add")) {
                // Command name placeholder
                completions.add("<command_name>");
            } else if (subcommand.equals("edit")) {
                // Property names
                String[] properties = {"command", "time", "interval", "day", "enabled", "type", "days", "world", "tick"};
                String input = args[2].toLowerCase();
                for (String prop : properties) {
                    if (prop.startsWith(input)) {
                        completions.add(prop);
                    }
                }
            }
        } else if (args.length >= 4) {
            String subcommand = args[0].toLowerCase();
            // Uppercasing the second word lets "weekly" select the WEEKLY hints; an unknown type,
            // or a subcommand other than add, leaves the list empty.
            String type = args[1].toUpperCase();

            if (subcommand.equals("add")) {
                switch (type) {
                    case "TIME":
                        // With add, the type and a name as the first three words, a length of 4
                        // means the time is being typed; every later word is hinted as the
                        // command.
                        if (args.length == 4) {
                            completions.add("<HH:MM:SS>");
                        } else if (args.length >= 5) {
                            completions.add("<command>");
                        }
                        break;
                    case "INTERVAL":
                        if (args.length == 4) {
                            completions.add("<ticks>");
                        } else if (args.length >= 5) {
                            completions.add("<command>");
                        }
                        break;
                    case "MONTHLY_DAY":
                        // Day-based types take a day and a time before the command, so their
                        // command hint starts at the sixth word.
                        if (args.length == 4) {
                            completions.add("<day_1-31>");
                        } else if (args.length == 5) {
                            completions.add("<HH:MM:SS>");
                        } else if (args.length >= 6) {
                            completions.add("<command>");
                        }
                        break;
                    case "WEEKLY":
                        if (args.length == 4) {
                            completions.add("<day_1-7>");
                        } else if (args.length == 5) {
                            completions.add("<HH:MM:SS>");
                        } else if (args.length >= 6) {
                            completions.add("<command>");
                        }
                        break;
                    case "GAME_TIME":
                        // GAME_TIME asks for a world name and then a tick before the command,
                        // which again starts at the sixth word.
                        if (args.length == 4) {
                            completions.add("<world_name>");
                        } else if (args.length == 5) {
                            completions.add("<tick_0-24000>");
                        } else if (args.length >= 6) {
                            completions.add("<command>");
                        }
                        break;
                }
            }
        }

        return completions;
    }
}
