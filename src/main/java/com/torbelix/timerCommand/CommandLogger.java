/*
 * Appends timestamped plain-text lines to log.log in the plugin's data folder and can return the
 * whole file as one string. The lines record scheduled executions, toggles and deletions made from
 * the GUI, config loads, errors and info messages. Each public logging method builds one line with
 * a "[yyyy-MM-dd HH:mm:ss]" prefix and a tag such as EXECUTED or DELETED, then passes it to
 * writeLog. writeLog opens the file in append mode, writes the line and closes the file on every
 * call. I/O failures are reported as server warnings rather than thrown to the caller.
 */
package com.torbelix.timerCommand;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.Bukkit;

public class CommandLogger {
    private TimerCommand plugin;
    /**
     * Set once by setupLogFile from the constructor, and used as the target of every write and
     * read.
     */
    private File logFile;
    private DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public CommandLogger(TimerCommand plugin) {
        this.plugin = plugin;
        setupLogFile();
    }

    private void setupLogFile() {
        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        logFile = new File(dataFolder, "log.log");
        
        try {
            // The banner of "=" lines is written only when the file is newly created, so after a
            // restart lines are appended to the existing log with no new header.
            if (!logFile.exists()) {
                logFile.createNewFile();
                writeLog("=".repeat(80));
                writeLog("TimerCommand Log - Started at " + LocalDateTime.now().format(dateFormatter));
                writeLog("=".repeat(80));
            }
        } catch (IOException e) {
            Bukkit.getLogger().warning("✗ Could not create log file: " + e.getMessage());
        }
    }

    /**
     * Loguje vykonání plánovaného příkazu
     */
    public void logCommandExecution(String commandName, String finalCommand) {
        String timestamp = LocalDateTime.now().format(dateFormatter);
        // For a command named restart whose final command is "say hi", this produces "[timestamp]
        // EXECUTED (PLUGIN): restart -> say hi".
        String logEntry = "[" + timestamp + "] EXECUTED (PLUGIN): " + commandName + " -> " + finalCommand;
        writeLog(logEntry);
    }

    /**
     * Loguje toggle příkazu z GUI
     */
    public void logCommandToggledByPlayer(String commandName, boolean enabled, String playerName) {
        String timestamp = LocalDateTime.now().format(dateFormatter);
        String action = enabled ? "ENABLED" : "DISABLED";
        // The enabled flag picks the tag, so a player disabling "restart" logs "DISABLED (GUI by
        // name): restart".
        String logEntry = "[" + timestamp + "] " + action + " (GUI by " + playerName + "): " + commandName;
        writeLog(logEntry);
    }

    /**
     * Loguje smazání příkazu z GUI
     */
    public void logCommandDeletedByPlayer(String commandName, String playerName) {
        String timestamp = LocalDateTime.now().format(dateFormatter);
        String logEntry = "[" + timestamp + "] DELETED (GUI by " + playerName + "): " + commandName;
        writeLog(logEntry);
    }

    /**
     * Loguje načtení příkazu z konfigurace
     */
    public void logCommandLoaded(String commandName, String type) {
        String timestamp = LocalDateTime.now().format(dateFormatter);
        String logEntry = "[" + timestamp + "] LOADED: " + commandName + " (type: " + type + ")";
        writeLog(logEntry);
    }

    /**
     * Loguje chybu při vykonávání příkazu
     */
    public void logError(String commandName, String error) {
        String timestamp = LocalDateTime.now().format(dateFormatter);
        String logEntry = "[" + timestamp + "] ERROR: " + commandName + " - " + error;
        writeLog(logEntry);
    }

    /**
     * Loguje informační zprávu
     */
    public void logInfo(String message) {
        String timestamp = LocalDateTime.now().format(dateFormatter);
        String logEntry = "[" + timestamp + "] INFO: " + message;
        writeLog(logEntry);
    }

    /**
     * Loguje separator pro organizaci logu
     */
    public void logSeparator() {
        writeLog("-".repeat(80));
    }

    private void writeLog(String message) {
        // The true flag appends instead of truncating the file. Opening the file for each line
        // keeps no handle open between writes. Text is encoded with the platform default charset.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.append(message).append("\n");
            writer.flush();
        } catch (IOException e) {
            Bukkit.getLogger().warning("✗ Could not write to log file: " + e.getMessage());
        }
    }

    /**
     * Načte celý obsah logu
     */
    public String getLogContent() {
        try {
            // Reads the entire file into memory and decodes it with the platform default charset,
            // the same charset FileWriter uses. On failure the error text is returned in place of
            // the content, so callers can tell the two apart only by the wording.
            return new String(Files.readAllBytes(Paths.get(logFile.getAbsolutePath())));
        } catch (IOException e) {
            return "Error reading log file: " + e.getMessage();
        }
    }
}
