package com.torbelix.timerCommand;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.bukkit.Bukkit;

/**
 * Resolves the "timezone" config value to a ZoneId; every date and time method here reads the
 * clock in that zone.
 */
public class TimezoneManager {

    private TimerCommand plugin;
    private ZoneId zoneId;
    private String configuredTimezone;

    public TimezoneManager(TimerCommand plugin) {
        this.plugin = plugin;
        loadTimezone();
    }

    /**
     * Can be called again to apply a changed config value; it replaces the zone every later call
     * uses.
     */
    public void loadTimezone() {
        String configTimezone = plugin.getConfig().getString("timezone", "server");
        this.configuredTimezone = configTimezone;

        // "server", in any case, selects the JVM default zone, as does a missing key.
        if ("server".equalsIgnoreCase(configTimezone)) {
            // Use server's default timezone
            zoneId = ZoneId.systemDefault();
            Bukkit.getLogger().info("✓ Using server timezone: " + zoneId.getId());
        } else {
            // Try to parse custom timezone
            try {
                // Accepts region ids such as "Europe/Prague" and offsets such as "+02:00";
                // ZoneId.of throws on anything else.
                zoneId = ZoneId.of(configTimezone);
                Bukkit.getLogger().info("✓ Using configured timezone: " + zoneId.getId());
            } catch (Exception e) {
                Bukkit.getLogger().warning("✗ Invalid timezone '" + configTimezone + "', using server default!");
                // An invalid value falls back to the server zone, but configuredTimezone still
                // holds the invalid text.
                zoneId = ZoneId.systemDefault();
            }
        }
    }

    /**
     * Get current date in the configured timezone
     */
    public LocalDate getCurrentDate() {
        ZonedDateTime zonedDateTime = ZonedDateTime.now(zoneId);
        return zonedDateTime.toLocalDate();
    }

    /**
     * Get current time in the configured timezone
     */
    public LocalTime getCurrentTime() {
        ZonedDateTime zonedDateTime = ZonedDateTime.now(zoneId);
        return zonedDateTime.toLocalTime();
    }

    /**
     * Get current date and time formatted as string
     */
    public String getCurrentDateTimeFormatted() {
        ZonedDateTime now = ZonedDateTime.now(zoneId);
        // Zero-padded, e.g. 2:05:09 on the 3rd of April gives "...-04-03 02:05:09".
        return String.format("%04d-%02d-%02d %02d:%02d:%02d",
                now.getYear(), now.getMonthValue(), now.getDayOfMonth(),
                now.getHour(), now.getMinute(), now.getSecond());
    }

    /**
     * Get the current timezone display name
     */
    public String getTimezoneDisplayName() {
        return zoneId.getId();
    }

    /**
     * Get the configured timezone string
     */
    public String getConfiguredTimezone() {
        return configuredTimezone;
    }

    /**
     * Get the ZoneId object
     */
    public ZoneId getZoneId() {
        return zoneId;
    }

    /**
     * Get the plugin instance
     */
    public TimerCommand getPlugin() {
        return plugin;
    }

    /**
     * Get default timezone
     */
    public String getDefaultTimezone() {
        // Returns the raw configured string, the same value as getConfiguredTimezone, not a
        // built-in default.
        return configuredTimezone;
    }
}
