/*
 * Starts and stops a scheduled-command plugin. On enable it copies missing default files and
 * updates the configs, then builds the language, timezone, logger, blocked-command and scheduler
 * services in dependency order. It gives the logger to each loaded command before the scheduler
 * starts, then wires the menu, command executor, tab completer, optional PlaceholderAPI expansion
 * and bStats charts to that same scheduler. The services live in fields and are passed on through
 * constructors or the public getters, which return null until onEnable assigns them.
 */
package com.torbelix.timerCommand;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class TimerCommand extends JavaPlugin {

    private CommandScheduler scheduler;
    private TimezoneManager timezoneManager;
    private LanguageManager languageManager;
    private CommandLogger commandLogger;
    private CommandMenuGUI menuGUI;
    private BlockedCommandManager blockedCommandManager;

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();

        // Ensure menu.yml exists
        if (!new File(getDataFolder(), "menu.yml").exists()) {
            // The existence check means saveResource runs only for a missing file, so a copy the
            // server owner has edited is left alone.
            saveResource("menu.yml", false);
        }
        
        // Ensure commands.yml exists
        if (!new File(getDataFolder(), "commands.yml").exists()) {
            saveResource("commands.yml", false);
        }

        // Auto-update configs
        ConfigUpdater configUpdater = new ConfigUpdater(this);
        // Runs after the default files are written, so the updater works on files that exist, and
        // before any manager below reads the configuration.
        configUpdater.updateAll();

        // Initialize language manager
        languageManager = new LanguageManager(this);

        // Initialize timezone manager
        timezoneManager = new TimezoneManager(this);

        // Initialize command logger
        commandLogger = new CommandLogger(this);
        // The logger is created before the scheduler so that each command loaded below can be
        // handed it.
        commandLogger.logInfo("Plugin enabled");

        // Initialize blocked command manager
        blockedCommandManager = new BlockedCommandManager(this);

        // Initialize scheduler after the logger
        scheduler = new CommandScheduler(this, timezoneManager, blockedCommandManager);
        // start() is called only after the loop below has given every loaded command the logger.
        scheduler.loadCommands();
        
        // Set logger for all loaded commands
        for (ScheduledCommand cmd : scheduler.getCommands().values()) {
            cmd.setLogger(commandLogger);
            commandLogger.logCommandLoaded(cmd.getName(), cmd.getType());
        }

        scheduler.start();

        // Initialize menu GUI
        menuGUI = new CommandMenuGUI(this, scheduler, languageManager);

        // Register commands
        getCommand("timercommand").setExecutor(new TimerCommandCommand(this, scheduler, languageManager, menuGUI, commandLogger));
        // The executor and completer share this scheduler, so completions list the command names
        // it holds at the time of each request.
        getCommand("timercommand").setTabCompleter(new TimerCommandCompleter(scheduler));

        // Register PlaceholderAPI expansion if available
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // PlaceholderAPI is optional: the expansion is built only when that plugin is present,
            // and a failure while registering is logged as a warning without aborting the enable.
            try {
                new TimerCommandPlaceholders(this).register();
                Bukkit.getLogger().info("✓ TimerCommand: PlaceholderAPI extension registered!");
            } catch (Exception e) {
                Bukkit.getLogger().warning("⚠ TimerCommand: Could not register PlaceholderAPI extension: " + e.getMessage());
            }
        }

        // Initialize bStats metrics
        initializeMetrics();

        Bukkit.getLogger().info("✓ TimerCommand plugin is enabled!");
    }

    private void initializeMetrics() {
        try {
            int pluginId = 28240;
            // Each chart below is built from a lambda, so its value is computed whenever bStats
            // collects data, from the scheduler's commands and the config as they are then.
            Metrics metrics = new Metrics(this, pluginId);

            // Total scheduled commands
            metrics.addCustomChart(new SimplePie("scheduled_commands_count", 
                () -> String.valueOf(scheduler.getCommands().size())));

            // Command types usage - most commonly used type
            metrics.addCustomChart(new SimplePie("command_types_usage", () -> {
                // Counts each command's type; types outside the five listed cases fall through the
                // switch uncounted.
                int timeCount = 0;
                int intervalCount = 0;
                int monthlyCount = 0;
                int weeklyCount = 0;
                int gameTimeCount = 0;

                for (ScheduledCommand cmd : scheduler.getCommands().values()) {
                    String type = cmd.getType();
                    switch (type) {
                        case "TIME":
                            timeCount++;
                            break;
                        case "INTERVAL":
                            intervalCount++;
                            break;
                        case "MONTHLY_DAY":
                            monthlyCount++;
                            break;
                        case "WEEKLY":
                            weeklyCount++;
                            break;
                        case "GAME_TIME":
                            gameTimeCount++;
                            break;
                    }
                }

                // Return the most popular type
                if (timeCount > 0 && timeCount >= intervalCount && timeCount >= monthlyCount 
                    && timeCount >= weeklyCount && timeCount >= gameTimeCount) {
                    // Ties go to the type tested first, in the order TIME, INTERVAL, MONTHLY_DAY,
                    // WEEKLY, GAME_TIME: two TIME and two WEEKLY commands give TIME, and a zero
                    // count never wins.
                    return "TIME";
                } else if (intervalCount > 0 && intervalCount >= monthlyCount 
                    && intervalCount >= weeklyCount && intervalCount >= gameTimeCount) {
                    return "INTERVAL";
                } else if (monthlyCount > 0 && monthlyCount >= weeklyCount && monthlyCount >= gameTimeCount) {
                    return "MONTHLY_DAY";
                } else if (weeklyCount > 0 && weeklyCount >= gameTimeCount) {
                    return "WEEKLY";
                } else if (gameTimeCount > 0) {
                    return "GAME_TIME";
                }

                // Reached when no command has one of the five counted types, including when there
                // are no commands at all.
                return "None";
            }));

            // New features in v1.0.3: Multiple commands & new repeat types
            metrics.addCustomChart(new SimplePie("new_features_v1_0_3", () -> {
                // Returns on the first command that passes either test, so with mixed commands the
                // label depends on the order the map yields them; the last label is returned only
                // when none passes.
                for (ScheduledCommand cmd : scheduler.getCommands().values()) {
                    // Check if command has new repeat types
                    if ("WEEKLY".equals(cmd.getType()) || "GAME_TIME".equals(cmd.getType())) {
                        return "Yes (WEEKLY/GAME_TIME)";
                    }
                    // Check if command has multiple commands
                    if (!cmd.getCommands().isEmpty()) {
                        return "Yes (Multiple Commands)";
                    }
                }
                return "No (using old features only)";
            }));

            // Configuration info
            metrics.addCustomChart(new SimplePie("language_preference", 
                () -> getConfig().getString("language", "en")));

            // Reads the raw config value each time, with "server" when the key is absent, so an
            // unparsable zone name is reported exactly as written.
            metrics.addCustomChart(new SimplePie("timezone_setting", 
                () -> getConfig().getString("timezone", "server")));

            Bukkit.getLogger().info("✓ TimerCommand: bStats metrics initialized!");
        } catch (Exception e) {
            // A failure while setting up metrics is logged here, so it does not stop onEnable from
            // finishing.
            Bukkit.getLogger().warning("⚠ TimerCommand: Could not initialize bStats metrics: " + e.getMessage());
        }
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an enable which failed before these fields
        // were assigned.
        if (scheduler != null) {
            scheduler.stop();
        }
        if (commandLogger != null) {
            commandLogger.logInfo("Plugin disabled");
        }
        Bukkit.getLogger().info("✓ TimerCommand plugin is disabled!");
    }

    public CommandScheduler getScheduler() {
        return scheduler;
    }

    public TimezoneManager getTimezoneManager() {
        return timezoneManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public CommandLogger getCommandLogger() {
        return commandLogger;
    }

    public CommandMenuGUI getMenuGUI() {
        return menuGUI;
    }

    public BlockedCommandManager getBlockedCommandManager() {
        return blockedCommandManager;
    }
}
