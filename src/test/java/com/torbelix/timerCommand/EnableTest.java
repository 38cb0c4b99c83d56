/*
 * Checks the plugin's enable and disable as the server runs them: a first start on an empty data
 * folder, and a start over older files that ConfigUpdater must extend without losing the admin's
 * values.
 */
package com.torbelix.timerCommand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class EnableTest extends ServerTest {

    @Test
    void firstStartWritesDefaultsLoadsTimersAndAnswersStatus() throws Exception {
        start();

        assertTrue(plugin.isEnabled());
        // The first start saves each default file and creates the log.
        for (String name : new String[] {"config.yml", "commands.yml", "menu.yml", "lang/en.yml", "log.log"}) {
            assertTrue(new File(plugin.getDataFolder(), name).isFile(), name);
        }
        assertEquals(java.util.Set.of("announcement", "restart_warning"), plugin.getScheduler().getCommands().keySet());
        assertTrue(console("tc status").contains("§7Enabled: §a1§7/§f2"));
        // The PlaceholderAPI expansion reports the number of loaded timers.
        assertEquals("2", PlaceholderAPI.setPlaceholders(null, "%timercommand_commands_count%"));

        // Stopping the server disables the plugin, which writes its disable line to the log.
        server.stop();
        assertFalse(plugin.isEnabled());
        assertTrue(read("log.log").contains("INFO: Plugin disabled"));
    }

    @Test
    void configUpdaterAddsMissingKeysAndKeepsTheAdminsValues() throws Exception {
        // Files lacking most keys are written before start; the updater must add minute_format and
        // the block list while keeping the timezone and the edited menu title.
        write("config.yml", "language: en\ntimezone: Europe/Prague\n");
        write("lang/en.yml", "menu:\n  title: \"§8TimerCommand - my server\"\n");
        String commands = "scheduled-commands:\n  mine:\n    type: INTERVAL\n    command: say mine\n";
        write("commands.yml", commands);
        start();

        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        assertEquals("Europe/Prague", config.getString("timezone"));
        assertEquals("padded", config.getString("minute_format"));
        assertTrue(config.getStringList("block-commands").contains("op"));
        assertEquals("Europe/Prague", plugin.getTimezoneManager().getTimezoneDisplayName());

        LanguageManager lang = plugin.getLanguageManager();
        assertEquals("§8TimerCommand - my server", lang.getMessage("menu.title"));
        // Keys missing from the admin's language file are filled from the bundled one, with {name}
        // replaced.
        assertEquals("§a✓ Timer 'x' deleted.", lang.getMessage("commands.delete.success", "name", "x"));
        // commands.yml must remain exactly as written, character for character.
        assertEquals(commands, read("commands.yml"));
    }
}
