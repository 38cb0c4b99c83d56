package com.torbelix.timerCommand;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Adds the keys that a newer bundled config.yml, menu.yml or language file has and the data
 * folder's copy lacks, keeping the admin's values. commands.yml is the admin's data and is left
 * alone.
 */
public class ConfigUpdater {
    private TimerCommand plugin;

    public ConfigUpdater(TimerCommand plugin) {
        this.plugin = plugin;
    }

    public void updateAll() {
        update("config.yml");
        update("menu.yml");
        update(LanguageManager.languageFile(plugin));
        // Reloaded so the plugin's cached config sees any keys just written to config.yml.
        plugin.reloadConfig();
    }

    /**
     * A file that is not in the data folder yet is skipped; the file is saved only when a key was
     * added.
     */
    private void update(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        InputStream bundledStream = plugin.getResource(fileName);
        if (bundledStream == null || !file.exists()) {
            return;
        }

        YamlConfiguration bundled = YamlConfiguration.loadConfiguration(new InputStreamReader(bundledStream, StandardCharsets.UTF_8));
        YamlConfiguration current = YamlConfiguration.loadConfiguration(file);
        int added = 0;
        for (String key : bundled.getKeys(true)) {
            Object value = bundled.get(key);
            // Sections are skipped because getKeys(true) also yields every leaf under them, so
            // each missing leaf is added on its own and an existing section is never replaced.
            if (!(value instanceof ConfigurationSection) && !current.isSet(key)) {
                current.set(key, value);
                added++;
            }
        }

        // Nothing is written when every key was already set, so an up-to-date file keeps its
        // layout.
        if (added > 0) {
            try {
                current.save(file);
                Bukkit.getLogger().info("✓ TimerCommand: Added " + added + " missing key(s) to " + fileName);
            } catch (IOException e) {
                Bukkit.getLogger().warning("✗ TimerCommand: Could not update " + fileName + ": " + e.getMessage());
            }
        }
    }
}
