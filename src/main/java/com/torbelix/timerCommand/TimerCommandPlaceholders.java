/*
 * Exposes date, time and scheduler counts to PlaceholderAPI under the timercommand identifier,
 * reading the date and time from the plugin's TimezoneManager so values follow the zone it
 * resolved.
 */
package com.torbelix.timerCommand;

import java.time.LocalDate;
import java.time.LocalTime;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class TimerCommandPlaceholders extends PlaceholderExpansion {

    private final TimerCommand plugin;

    public TimerCommandPlaceholders(TimerCommand plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "timercommand";
    }

    @Override
    public String getAuthor() {
        return "PluginAuthor";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps PlaceholderAPI from unregistering the expansion when PlaceholderAPI
        // reloads.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        LocalDate today = plugin.getTimezoneManager().getCurrentDate();
        LocalTime now = plugin.getTimezoneManager().getCurrentTime();

        switch (params) {
            case "day":
                return String.format("%02d", today.getDayOfMonth());
            case "day-1":
                // minusDays crosses month boundaries: on the first of a month this gives the
                // previous month's last day, such as 30 after a 30-day month.
                return String.format("%02d", today.minusDays(1).getDayOfMonth());
            case "month":
                return String.format("%02d", today.getMonthValue());
            case "year":
                return String.valueOf(today.getYear());
            case "hour":
                return String.format("%02d", now.getHour());
            case "minute":
                return String.format("%02d", now.getMinute());
            case "commands_count":
                return String.valueOf(plugin.getScheduler().getCommands().size());
            case "commands_enabled":
                // Counts only commands whose isEnabled is true, out of the same map counted above.
                return String.valueOf(plugin.getScheduler().getCommands().values().stream()
                    .filter(ScheduledCommand::isEnabled).count());
            default:
                // Null tells PlaceholderAPI the name is unknown, so the placeholder text is left
                // as it was.
                return null;
        }
    }
}
