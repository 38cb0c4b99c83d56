/*
 * Represents one scheduled console job: a schedule type, the trigger state for each type, and the
 * commands to run. A poller calls shouldExecute. It sends the check to one method per type, and
 * that method both decides and records that the trigger fired, so a true result uses up that
 * trigger until its reset condition comes round. execute builds the command list and turns $delay$
 * markers into cumulative Bukkit sync-task delays. Each command then has its date, time and
 * PlaceholderAPI tokens filled in, is checked against BlockedCommandManager, and is dispatched as
 * the console. Wall-clock date and time come from TimezoneManager, which also supplies the plugin
 * used for the scheduler and config.
 */
package com.torbelix.timerCommand;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class ScheduledCommand {
    private String name;
    private String command; // Single command
    /**
     * When this list is non-empty, execute uses it and ignores the single command field.
     */
    private List<String> commands; // Multiple commands with delay support
    /**
     * Compared case-sensitively in shouldExecute; any unlisted value never fires, and a null value
     * makes the String switch throw NullPointerException once the command is enabled.
     */
    private String type; // TIME, INTERVAL, MONTHLY_DAY, WEEKLY, GAME_TIME
    private boolean enabled;
    private String description;
    /**
     * Only stored and returned here; the checks read date and time from timezoneManager, not from
     * this field.
     */
    private String timezone;
    private TimezoneManager timezoneManager;
    private BlockedCommandManager blockedCommandManager;
    private CommandLogger logger;

    // TIME type specific
    private LocalTime scheduledTime;
    /**
     * TIME checks read this list. If it is empty, checkTimeExecution copies scheduledTime into it
     * on first use.
     */
    private List<LocalTime> scheduledTimes = new ArrayList<>(); // Multiple time support
    private LocalDate lastTimeResetDate = null;
    /**
     * Holds the configured times already fired on lastTimeResetDate, so each time of day fires at
     * most once per date.
     */
    private Set<LocalTime> executedTimesToday = new HashSet<>(); // Track per-time execution

    // INTERVAL type specific
    private long interval;
    /**
     * Zero means the interval has not started; the first INTERVAL check only records the start
     * time.
     */
    private long lastExecuted = 0;

    // MONTHLY_DAY type specific
    private int dayOfMonth; // 1-31
    /**
     * Set when the monthly run fires. Any check made on another day of the month clears it again.
     */
    private boolean lastExecutedThisMonth = false;

    // WEEKLY type specific
    private List<DayOfWeek> daysOfWeek; // Days when command should run
    private boolean lastExecutedThisWeek = false;
    private DayOfWeek lastExecutedDay = null;
    /**
     * Date of the last WEEKLY fire. It blocks a second fire within the same matching second of the
     * same day.
     */
    private LocalDate lastExecutedWeeklyDate = null;

    // GAME_TIME type specific
    private String gameTimeWorld; // World name (e.g., "world")
    /**
     * Compared with World.getTime() within a window of plus or minus 50 ticks.
     */
    private long gameTimeTarget; // Target tick (e.g., 13000 for night)
    /**
     * Latch set when the GAME_TIME window fires; cleared only by a check made outside the window.
     */
    private boolean lastExecutedGameTime = false;

    // Delay support
    private long defaultDelay = 0; // Default delay in seconds between delayed commands
    private long lastLogTime = 0;

    /**
     * A null timezone is stored as "server". Both lists start empty, and scheduledTime stays null,
     * so TIME, MONTHLY_DAY and WEEKLY return false until a time is set. The logger and
     * blocked-command manager stay null until their setters run; while null, logging and blocking
     * are skipped.
     */
    public ScheduledCommand(String name, String command, String type,
                           boolean enabled, String description, String timezone,
                           TimezoneManager timezoneManager) {
        this.name = name;
        this.command = command;
        this.type = type;
        this.enabled = enabled;
        this.description = description;
        this.timezone = timezone != null ? timezone : "server";
        this.timezoneManager = timezoneManager;
        this.commands = new ArrayList<>();
        this.daysOfWeek = new ArrayList<>();
    }

    public void setLogger(CommandLogger logger) {
        this.logger = logger;
    }

    public void setBlockedCommandManager(BlockedCommandManager blockedCommandManager) {
        this.blockedCommandManager = blockedCommandManager;
    }

    /**
     * Not a pure query: a true result also updates the tracking state of the chosen type, so a
     * second call in the same second usually returns false.
     */
    public boolean shouldExecute() {
        if (!enabled) return false;

        switch (type) {
            case "TIME":
                return checkTimeExecution();
            case "INTERVAL":
                return checkIntervalExecution();
            case "MONTHLY_DAY":
                return checkMonthlyExecution();
            case "WEEKLY":
                return checkWeeklyExecution();
            case "GAME_TIME":
                return checkGameTimeExecution();
            default:
                return false;
        }
    }

    /**
     * Matches on hour, minute and second only, so a time fires only if a check happens during that
     * exact second. Example: for 12:30:00, a check at 12:30:00.7 fires; if the checks jump from
     * 12:29:59.9 to 12:30:01.0, the time is missed for that day. If two configured times share a
     * second, one call returns true for the first, and the next call in that second returns true
     * for the other.
     */
    private boolean checkTimeExecution() {
        if (scheduledTimes.isEmpty() && scheduledTime == null) return false;

        // Use list if available, otherwise fall back to single time
        if (scheduledTimes.isEmpty()) {
            // Copies the single time into the list permanently, so later calls take the list path.
            scheduledTimes.add(scheduledTime);
        }

        LocalDate today = timezoneManager.getCurrentDate();
        LocalTime now = timezoneManager.getCurrentTime();

        // Reset execution tracking when date changes
        if (lastTimeResetDate == null || !lastTimeResetDate.equals(today)) {
            executedTimesToday.clear();
            lastTimeResetDate = today;
        }

        // Check each scheduled time
        for (LocalTime configuredTime : scheduledTimes) {
            boolean timeMatches = now.getHour() == configuredTime.getHour() &&
                                now.getMinute() == configuredTime.getMinute() &&
                                now.getSecond() == configuredTime.getSecond();

            if (!timeMatches) continue;

            // Check if this time has already been executed today
            if (!executedTimesToday.contains(configuredTime)) {
                // Mark this time as executed
                executedTimesToday.add(configuredTime);
                // Returns at the first unfired match, so one call fires at most one time.
                return true;
            }
        }

        return false;
    }

    /**
     * Interval is counted in ticks and converted to wall-clock milliseconds. Example: interval
     * 1200 gives 1200 × 50 = 60000 ms, so it fires once the last run is at least a minute old. The
     * timer restarts from the check that fired, so lateness in polling carries into the next
     * period. An interval of 0 or less fires on every call after the arming call.
     */
    private boolean checkIntervalExecution() {
        long currentTime = System.currentTimeMillis();

        if (lastExecuted == 0) {
            lastExecuted = currentTime;
            return false;
        }

        long intervalMs = interval * 50; // ticks to milliseconds (20 ticks = 1 second)
        if (currentTime - lastExecuted >= intervalMs) {
            lastExecuted = currentTime;
            return true;
        }

        return false;
    }

    /**
     * Uses scheduledTime and dayOfMonth. A dayOfMonth the month lacks, such as 31 in April, or one
     * outside 1–31, never matches.
     */
    private boolean checkMonthlyExecution() {
        if (scheduledTime == null) return false;

        LocalDate today = timezoneManager.getCurrentDate();
        LocalTime now = timezoneManager.getCurrentTime();

        boolean dayMatches = today.getDayOfMonth() == dayOfMonth;
        boolean timeMatches = (now.getHour() == scheduledTime.getHour() &&
                              now.getMinute() == scheduledTime.getMinute() &&
                              now.getSecond() == scheduledTime.getSecond());

        // The flag blocks a second fire within the same matching second. It stays set until a
        // check happens on a different day.
        if (dayMatches && timeMatches && !lastExecutedThisMonth) {
            lastExecutedThisMonth = true;
            return true;
        }

        // Reset flag on any other day of the month
        if (!dayMatches) {
            lastExecutedThisMonth = false;
        }

        return false;
    }

    /**
     * Needs scheduledTime and at least one day. A null or empty day list returns false before any
     * time is read.
     */
    private boolean checkWeeklyExecution() {
        if (scheduledTime == null || daysOfWeek == null || daysOfWeek.isEmpty()) {
            return false;
        }

        LocalDate today = timezoneManager.getCurrentDate();
        LocalTime now = timezoneManager.getCurrentTime();

        DayOfWeek currentDay = today.getDayOfWeek();
        boolean isDayScheduled = daysOfWeek.contains(currentDay);

        boolean timeMatches = now.getHour() == scheduledTime.getHour() &&
                            now.getMinute() == scheduledTime.getMinute() &&
                            now.getSecond() == scheduledTime.getSecond();

        if (isDayScheduled && timeMatches) {
            // Check if already executed today (prevent multiple executions on same day)
            if (lastExecutedWeeklyDate == null || !lastExecutedWeeklyDate.equals(today)) {
                lastExecutedDay = currentDay;
                lastExecutedWeeklyDate = today;
                return true;
            }
        }

        return false;
    }

    /**
     * Polls the named world's time of day in ticks. The command fires once on entering the target
     * window and rearms after the window is left. A missing world logs a warning on every check.
     */
    private boolean checkGameTimeExecution() {
        if (gameTimeWorld == null || gameTimeWorld.isEmpty()) {
            return false;
        }

        // Get the world
        World world = Bukkit.getWorld(gameTimeWorld);
        if (world == null) {
            Bukkit.getLogger().warning("⚠ TimerCommand: GAME_TIME command '" + name + "' - World '" + gameTimeWorld + "' not found!");
            return false;
        }

        // Get current world time in ticks
        long worldTime = world.getTime();

        // Debug logging every ~5 seconds
        if (System.currentTimeMillis() % 5000 < 100) {
            Bukkit.getLogger().info("DEBUG GAME_TIME '" + name + "': world=" + gameTimeWorld + ", worldTime=" + worldTime + ", target=" + gameTimeTarget + ", executed=" + lastExecutedGameTime);
        }

        // Check if we're close to the target time (within 50 ticks = 2.5 seconds)
        boolean isNearTargetTime = Math.abs(worldTime - gameTimeTarget) <= 50;

        // Execute only once per time window (until reset outside of trigger time)
        if (isNearTargetTime && !lastExecutedGameTime) {
            lastExecutedGameTime = true;
            Bukkit.getLogger().info("✓ TimerCommand: GAME_TIME command '" + name + "' triggered (world: " + gameTimeWorld + ", tick: " + worldTime + ")");
            return true;
        }

        // Reset the flag when we leave the target time window
        if (lastExecutedGameTime && !isNearTargetTime) {
            lastExecutedGameTime = false;
            Bukkit.getLogger().info("⟳ TimerCommand: GAME_TIME command '" + name + "' flag reset for next cycle");
        }

        return false;
    }

    /**
     * Does nothing but warn when neither the list nor the single command has content. Each command
     * is dispatched or scheduled on its own, so a blocked or failing command does not stop the
     * rest.
     */
    public void execute() {
        List<String> commandsToExecute = new ArrayList<>();

        // Add all commands from the commands list (with $delay$ support)
        if (!commands.isEmpty()) {
            commandsToExecute.addAll(commands);
        } else if (command != null && !command.isEmpty()) {
            // Fallback to single command
            commandsToExecute.add(command);
        } else {
            Bukkit.getLogger().warning("⚠ TimerCommand: Command '" + name + "' has no commands defined!");
            return;
        }

        // Calculate total delay of all delayed commands
        long maxCumulativeDelay = 0;
        long cumulativeDelay = 0;
        boolean hasDelayCommands = false;

        // First pass: finds the total delay, the sum of defaultDelay over all $delay$ commands.
        for (String cmd : commandsToExecute) {
            if (cmd.contains("$delay$")) {
                hasDelayCommands = true;
                cumulativeDelay += defaultDelay;
                maxCumulativeDelay = cumulativeDelay;
            }
        }

        // Reset cumulative delay for actual execution
        cumulativeDelay = 0;
        boolean foundFirstDelayCommand = false;

        // Execute all commands with delay support
        for (String cmd : commandsToExecute) {
            // Commands with the $delay$ marker run after the cumulative delay so far
            if (cmd.contains("$delay$")) {
                foundFirstDelayCommand = true;
                cumulativeDelay += defaultDelay;
                // Schedule this command to run after cumulative delay
                executeCommandWithDelay(cmd, cumulativeDelay);
            } else {
                // If we haven't found a delay command yet, execute immediately
                if (!foundFirstDelayCommand) {
                    executeCommand(cmd);
                } else {
                    // We already found a delay command, so this command (without $delay$)
                    // should execute after all delays
                    executeCommandWithDelay(cmd, maxCumulativeDelay);
                }
            }
        }
    }

    /**
     * Placeholders and the blocked check are resolved now, when the task is scheduled, not when it
     * runs. A delayed %minute% therefore shows the scheduling minute. The delay is converted as
     * seconds × 20 ticks: 5 s gives 100 ticks. The outer catch covers substitution, blocking and
     * scheduling errors; dispatch errors inside the task are caught and logged there.
     */
    private void executeCommandWithDelay(String cmd, long delaySeconds) {
        try {
            // Remove $delay$ marker from command
            String commandToExecute = cmd.replace("$delay$", "").trim();
            String finalCommand = replacePlaceholders(commandToExecute);

            // Check if command is blocked
            if (blockedCommandManager != null && blockedCommandManager.isCommandBlocked(finalCommand)) {
                Bukkit.getLogger().warning("⚠ TimerCommand: Command '" + name + "' is blocked and was NOT executed - " + finalCommand);
                if (logger != null) {
                    logger.logError(name, "Command is blocked: " + finalCommand);
                }
                return;
            }

            // Schedule the command to run after the specified delay
            // Calculate ticks: 20 ticks = 1 second, so multiply delaySeconds by 20
            long delayTicks = delaySeconds * 20;

            // scheduleSyncDelayedTask runs the task on the server main thread, owned by the plugin
            // that TimezoneManager returns.
            Bukkit.getScheduler().scheduleSyncDelayedTask(
                timezoneManager.getPlugin(),
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand);
                            Bukkit.getLogger().info("✓ TimerCommand: Executed delayed command '" + name + "' (after " + delaySeconds + "s) - " + finalCommand);
                            if (logger != null) {
                                logger.logCommandExecution(name, finalCommand + " (delayed: " + delaySeconds + "s)");
                            }
                        } catch (Exception e) {
                            Bukkit.getLogger().warning("✗ TimerCommand: Error executing delayed command '" + name + "': " + e.getMessage());
                            if (logger != null) {
                                logger.logError(name, e.getMessage());
                            }
                        }
                    }
                },
                delayTicks
            );

            Bukkit.getLogger().info("✓ TimerCommand: Scheduled delayed command '" + name + "' (delay: " + delaySeconds + "s) - " + finalCommand);

        } catch (Exception e) {
            Bukkit.getLogger().warning("✗ TimerCommand: Error executing command '" + name + "': " + e.getMessage());
            if (logger != null) {
                logger.logError(name, e.getMessage());
            }
        }
    }

    /**
     * If the text carries $delay$, it is scheduled after one defaultDelay, counted on its own
     * rather than cumulatively. Otherwise it is dispatched as the console at once. Errors are
     * logged and not rethrown, so execute goes on to the next command.
     */
    private void executeCommand(String cmd) {
        try {
            long delaySeconds = 0;
            String commandToExecute = cmd;

            // Check for $delay$ marker
            if (cmd.contains("$delay$")) {
                delaySeconds = defaultDelay;
                commandToExecute = cmd.replace("$delay$", "").trim();
            }

            String finalCommand = replacePlaceholders(commandToExecute);

            // Check if command is blocked
            if (blockedCommandManager != null && blockedCommandManager.isCommandBlocked(finalCommand)) {
                Bukkit.getLogger().warning("⚠ TimerCommand: Command '" + name + "' is blocked and was NOT executed - " + finalCommand);
                if (logger != null) {
                    logger.logError(name, "Command is blocked: " + finalCommand);
                }
                return;
            }

            // A zero or negative delay falls through to immediate dispatch.
            if (delaySeconds > 0) {
                // Schedule the command to run after the specified delay
                final long finalDelaySeconds = delaySeconds;

                // Calculate ticks: 20 ticks = 1 second, so multiply delaySeconds by 20
                long delayTicks = delaySeconds * 20;

                Bukkit.getScheduler().scheduleSyncDelayedTask(
                    timezoneManager.getPlugin(),
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand);
                                Bukkit.getLogger().info("✓ TimerCommand: Executed delayed command '" + name + "' (after " + finalDelaySeconds + "s) - " + finalCommand);
                                if (logger != null) {
                                    logger.logCommandExecution(name, finalCommand + " (delayed: " + finalDelaySeconds + "s)");
                                }
                            } catch (Exception e) {
                                Bukkit.getLogger().warning("✗ TimerCommand: Error executing delayed command '" + name + "': " + e.getMessage());
                                if (logger != null) {
                                    logger.logError(name, e.getMessage());
                                }
                            }
                        }
                    },
                    delayTicks
                );

                Bukkit.getLogger().info("✓ TimerCommand: Scheduled delayed command '" + name + "' (delay: " + delaySeconds + "s) - " + finalCommand);
            } else {
                // Execute immediately
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand);
                Bukkit.getLogger().info("✓ TimerCommand: Executed command '" + name + "' - " + finalCommand);
                if (logger != null) {
                    logger.logCommandExecution(name, finalCommand);
                }
            }
        } catch (Exception e) {
            Bukkit.getLogger().warning("✗ TimerCommand: Error executing command '" + name + "': " + e.getMessage());
            if (logger != null) {
                logger.logError(name, e.getMessage());
            }
        }
    }

    /**
     * Runs the built-in replacements in a fixed order: day, month, year, hour, minute, then
     * PlaceholderAPI. The five format keys are reread from the plugin config on every call. Any
     * value other than exactly "padded" gives unpadded numbers, for example "5" instead of "05".
     */
    private String replacePlaceholders(String cmd) {
        LocalDate today = timezoneManager.getCurrentDate();
        LocalTime now = timezoneManager.getCurrentTime();

        // Read format settings from config (default to "padded")
        boolean dayPadded = timezoneManager.getPlugin().getConfig().getString("day_format", "padded").equals("padded");
        boolean monthPadded = timezoneManager.getPlugin().getConfig().getString("month_format", "padded").equals("padded");
        boolean hourPadded = timezoneManager.getPlugin().getConfig().getString("hour_format", "padded").equals("padded");
        boolean minutePadded = timezoneManager.getPlugin().getConfig().getString("minute_format", "padded").equals("padded");
        boolean yearPadded = timezoneManager.getPlugin().getConfig().getString("year_format", "padded").equals("padded");

        // Replace day placeholders with offset support (%day%, %day+N%, %day-N%)
        cmd = replaceDayPlaceholders(cmd, today, dayPadded);

        // Replace month placeholders with offset support (%month%, %month+N%, %month-N%)
        cmd = replaceMonthPlaceholders(cmd, today, monthPadded);

        // Replace year placeholders with offset support (%year%, %year+N%, %year-N%)
        cmd = replaceYearPlaceholders(cmd, today, yearPadded);

        // Replace hour placeholders with offset support (%hour%, %hour+N%, %hour-N%)
        cmd = replaceHourPlaceholders(cmd, now, hourPadded);

        // Replace minute placeholders with offset support (%minute%, %minute+N%, %minute-N%)
        cmd = replaceMinutePlaceholders(cmd, now, minutePadded);

        // Replace PlaceholderAPI placeholders (server-side)
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                // No player context, only global/server placeholders
                cmd = PlaceholderAPI.setPlaceholders(null, cmd);
            } catch (Exception e) {
                Bukkit.getLogger().warning("✗ TimerCommand: Error replacing PlaceholderAPI placeholders: " + e.getMessage());
            }
        }

        return cmd;
    }

    /**
     * Offsets move the whole date, so the month rolls over. On 31 January, %day+1% gives 01 and
     * %day-31% gives 31. An offset too large for an int throws NumberFormatException, which the
     * calling execute method catches and logs.
     */
    private String replaceDayPlaceholders(String cmd, LocalDate today, boolean padded) {
        // Pattern: %day%, %day+N%, %day-N%
        Pattern pattern = Pattern.compile("%day([+-]\\d+)?%");
        Matcher matcher = pattern.matcher(cmd);

        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String operation = matcher.group(1);
            int resultDay = today.getDayOfMonth();

            if (operation != null) {
                int offset = Integer.parseInt(operation);
                LocalDate resultDate = today.plusDays(offset);
                resultDay = resultDate.getDayOfMonth();
            }

            String replacement = padded ? String.format("%02d", resultDay) : String.valueOf(resultDay);
            // Replacements hold only digits and possibly a minus sign, so appendReplacement needs
            // no escaping of $ or backslash.
            matcher.appendReplacement(sb, replacement);
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * Uses plusMonths, which clamps the day but changes only the month value shown. On 31 January,
     * %month+1% gives 02, and %month-1% gives 12.
     */
    private String replaceMonthPlaceholders(String cmd, LocalDate today, boolean padded) {
        // Pattern: %month%, %month+N%, %month-N%
        Pattern pattern = Pattern.compile("%month([+-]\\d+)?%");
        Matcher matcher = pattern.matcher(cmd);

        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String operation = matcher.group(1);
            LocalDate resultDate = today;

            if (operation != null) {
                int offset = Integer.parseInt(operation);
                resultDate = today.plusMonths(offset);
            }

            int resultMonth = resultDate.getMonthValue();
            String replacement = padded ? String.format("%02d", resultMonth) : String.valueOf(resultMonth);
            matcher.appendReplacement(sb, replacement);
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * Padded years use four digits, so year 2025 stays 2025 and only years below 1000 gain leading
     * zeros.
     */
    private String replaceYearPlaceholders(String cmd, LocalDate today, boolean padded) {
        // Pattern: %year%, %year+N%, %year-N%
        Pattern pattern = Pattern.compile("%year([+-]\\d+)?%");
        Matcher matcher = pattern.matcher(cmd);

        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String operation = matcher.group(1);
            LocalDate resultDate = today;

            if (operation != null) {
                int offset = Integer.parseInt(operation);
                resultDate = today.plusYears(offset);
            }

            int resultYear = resultDate.getYear();
            String replacement = padded ? String.format("%04d", resultYear) : String.valueOf(resultYear);
            matcher.appendReplacement(sb, replacement);
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * LocalTime.plusHours wraps within the day and leaves the date alone. At 23:00, %hour+2% gives
     * 01, while %day% still shows today.
     */
    private String replaceHourPlaceholders(String cmd, LocalTime now, boolean padded) {
        // Pattern: %hour%, %hour+N%, %hour-N%
        Pattern pattern = Pattern.compile("%hour([+-]\\d+)?%");
        Matcher matcher = pattern.matcher(cmd);

        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String operation = matcher.group(1);
            LocalTime resultTime = now;

            if (operation != null) {
                int offset = Integer.parseInt(operation);
                resultTime = now.plusHours(offset);
            }

            int resultHour = resultTime.getHour();
            String replacement = padded ? String.format("%02d", resultHour) : String.valueOf(resultHour);
            matcher.appendReplacement(sb, replacement);
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * Wraps within the hour value only. At 10:02, %minute-5% gives 57, and %hour% still shows 10.
     */
    private String replaceMinutePlaceholders(String cmd, LocalTime now, boolean padded) {
        // Pattern: %minute%, %minute+N%, %minute-N%
        Pattern pattern = Pattern.compile("%minute([+-]\\d+)?%");
        Matcher matcher = pattern.matcher(cmd);

        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String operation = matcher.group(1);
            LocalTime resultTime = now;

            if (operation != null) {
                int offset = Integer.parseInt(operation);
                resultTime = now.plusMinutes(offset);
            }

            int resultMinute = resultTime.getMinute();
            String replacement = padded ? String.format("%02d", resultMinute) : String.valueOf(resultMinute);
            matcher.appendReplacement(sb, replacement);
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Replaces both the single time and the list with one parsed time, and clears today's fired
     * set so earlier entries cannot block the new time. Monthly and weekly guards are left
     * unchanged. Blank input throws before any field changes.
     */
    public void setScheduledTime(String timeString) {
        if (timeString == null || timeString.trim().isEmpty()) {
            throw new IllegalArgumentException("Time string cannot be empty");
        }

        try {
            LocalTime parsed = parseTimeString(timeString);
            this.scheduledTime = parsed;
            this.scheduledTimes.clear();
            this.scheduledTimes.add(parsed); // Also add to list for consistency
            // Reset execution tracking when time changes
            this.executedTimesToday.clear();
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(
                "Invalid time format '" + timeString + "'. Expected format: HH:mm or HH:mm:ss (e.g., 12:30 or 12:30:45)", e);
        }
    }

    public LocalTime getScheduledTime() {
        return scheduledTime;
    }

    /**
     * Returns a copy, so changing it does not affect the schedule.
     */
    public List<LocalTime> getScheduledTimes() {
        return new ArrayList<>(scheduledTimes);
    }

    /**
     * Parses every entry before assigning, so one bad string throws and leaves the previous times
     * in place. The first entry becomes scheduledTime, which MONTHLY_DAY and WEEKLY use. Duplicate
     * entries are kept in the list but fire once, as checkTimeExecution shows.
     */
    public void setScheduledTimes(List<String> timeStrings) {
        if (timeStrings == null || timeStrings.isEmpty()) {
            throw new IllegalArgumentException("Time list cannot be empty");
        }

        List<LocalTime> parsedTimes = new ArrayList<>();
        for (String timeString : timeStrings) {
            parsedTimes.add(parseTimeString(timeString));
        }
        this.scheduledTimes = parsedTimes;
        this.scheduledTime = parsedTimes.get(0); // Set first time as primary
        // Reset execution tracking when times change
        this.executedTimesToday.clear();
    }

    /**
     * Shows the list, or the single time if the list is empty, as HH:mm:ss values joined by
     * commas, for example "08:00:00, 20:30:00". "-" means no time is set.
     */
    public String getScheduledTimesDisplay() {
        List<LocalTime> timesToDisplay = new ArrayList<>();
        if (!scheduledTimes.isEmpty()) {
            timesToDisplay.addAll(scheduledTimes);
        } else if (scheduledTime != null) {
            timesToDisplay.add(scheduledTime);
        }

        if (timesToDisplay.isEmpty()) {
            return "-";
        }

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        List<String> formatted = new ArrayList<>();
        for (LocalTime time : timesToDisplay) {
            formatted.add(time.format(formatter));
        }
        return String.join(", ", formatted);
    }

    /**
     * Tells the two formats apart by counting colons: "9:05" becomes "9:05:00". Input is parsed
     * with H:mm:ss, so the hour may have one or two digits but minutes and seconds need two. "12"
     * or "1:2:3:4" are rejected by the colon count, and "25:00" fails parsing. Every failure comes
     * out as IllegalArgumentException.
     */
    private LocalTime parseTimeString(String timeString) {
        if (timeString == null || timeString.trim().isEmpty()) {
            throw new IllegalArgumentException("Time string cannot be empty");
        }

        try {
            String normalized = timeString.trim();

            // Count colons to tell HH:mm from HH:mm:ss
            long colonCount = normalized.chars().filter(ch -> ch == ':').count();

            if (colonCount == 1) {
                // HH:mm format - add seconds
                normalized = normalized + ":00";
            } else if (colonCount != 2) {
                throw new IllegalArgumentException("Invalid time format '" + timeString + "'. Expected HH:mm or HH:mm:ss");
            }
            return LocalTime.parse(normalized, DateTimeFormatter.ofPattern("H:mm:ss"));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(
                "Invalid time format '" + timeString + "'. Expected format: HH:mm or HH:mm:ss (e.g., 12:30 or 12:30:45)", e);
        }
    }

    /**
     * Interval in server ticks, converted to milliseconds at 50 ms per tick when checked.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Not range-checked; 0, negative values or values above 31 never match a calendar day.
     */
    public void setDayOfMonth(int day) {
        this.dayOfMonth = day;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Unlike the constructor, null is stored as given here.
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public CommandLogger getLogger() {
        return logger;
    }

    /**
     * Returns the live list, so changes through it affect what execute runs.
     */
    public List<String> getCommands() {
        return commands;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public void addCommand(String cmd) {
        this.commands.add(cmd);
    }

    public List<DayOfWeek> getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(List<DayOfWeek> days) {
        this.daysOfWeek = days;
    }

    /**
     * Skips days already present, keeping each weekday at most once.
     */
    public void addDayOfWeek(DayOfWeek day) {
        if (!daysOfWeek.contains(day)) {
            daysOfWeek.add(day);
        }
    }

    public String getGameTimeWorld() {
        return gameTimeWorld;
    }

    public void setGameTimeWorld(String world) {
        this.gameTimeWorld = world;
    }

    public long getGameTimeTarget() {
        return gameTimeTarget;
    }

    /**
     * Target time of day in ticks, matched within plus or minus 50.
     */
    public void setGameTimeTarget(long ticks) {
        this.gameTimeTarget = ticks;
    }

    public long getDefaultDelay() {
        return defaultDelay;
    }

    /**
     * Seconds; converted to ticks at 20 per second when tasks are scheduled.
     */
    public void setDefaultDelay(long delay) {
        this.defaultDelay = delay;
    }
}
