package com.torbelix.timerCommand;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Messages from lang/<language>.yml in the data folder, chosen by "language" in config.yml. The
 * bundled file is saved there on first use so admins can edit it; placeholders are written {name}.
 */
public class LanguageManager {
    private TimerCommand plugin;
    private FileConfiguration messages;

    public LanguageManager(TimerCommand plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * The language file for the configured language, or the English one when neither the data
     * folder nor the jar holds that language.
     */
    static String languageFile(TimerCommand plugin) {
        String language = plugin.getConfig().getString("language", "en");
        String fileName = "lang/" + language + ".yml";
        // Falls back only when both the data folder and the jar lack the file, so an admin-written
        // file such as lang/xx.yml with no bundled copy is still used.
        if (!new File(plugin.getDataFolder(), fileName).exists() && !isBundled(plugin, fileName)) {
            Bukkit.getLogger().warning("⚠ TimerCommand: Language '" + language + "' not found, using English!");
            return "lang/en.yml";
        }
        return fileName;
    }

    private static boolean isBundled(TimerCommand plugin, String fileName) {
        // The stream is opened only to test whether the resource exists and is closed right away.
        try (InputStream in = plugin.getResource(fileName)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    public void reload() {
        String fileName = languageFile(plugin);
        File file = new File(plugin.getDataFolder(), fileName);
        // Checked first so an existing copy, possibly edited by the admin, is loaded as it is.
        if (!file.exists()) {
            plugin.saveResource(fileName, false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A missing key is shown as the key itself.
     */
    public String getMessage(String key) {
        String message = messages.getString(key);
        return message != null ? message : key;
    }

    public String getMessage(String key, String placeholder, String value) {
        // Every occurrence of {placeholder} is replaced; a null value is written as "null".
        return getMessage(key).replace("{" + placeholder + "}", String.valueOf(value));
    }

    public String getMessage(String key, Map<String, String> placeholders) {
        String message = getMessage(key);
        // Entries are applied one after another, so a value that itself contains another {name}
        // may be replaced by a later entry.
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return message;
    }
}
