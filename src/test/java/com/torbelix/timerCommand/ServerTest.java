package com.torbelix.timerCommand;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the plugin as the stand-in server loads it: plugin.yml from the classpath, data folder in a temp dir. */
abstract class ServerTest {
    @TempDir
    File runFolder;
    StandInServer server;
    TimerCommand plugin;

    /** Writes a file into the plugin's data folder, as an admin would before the start. */
    void write(String name, String content) throws IOException {
        // The data folder is plugins/TimerCommand under the run folder; files written before
        // start() are what the plugin finds on its first load.
        File file = new File(runFolder, "plugins/TimerCommand/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
    }

    String read(String name) throws IOException {
        return Files.readString(new File(runFolder, "plugins/TimerCommand/" + name).toPath(), StandardCharsets.UTF_8);
    }

    void start() throws Exception {
        server = new StandInServer(runFolder);
        // Loaded with the test's class loader so the plugin's classes are the same ones the test
        // casts to and calls.
        plugin = (TimerCommand) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
    }

    /** Dispatches a line as the console and returns what the console was told. */
    List<String> console(String line) {
        // The list keeps growing; only the part added by this line is returned, copied so later
        // commands do not change it.
        List<String> messages = server.getConsoleMessages();
        int from = messages.size();
        server.dispatchCommand(server.getConsoleSender(), line);
        return List.copyOf(messages.subList(from, messages.size()));
    }

    /** Ticks the server for a while of wall-clock time, faster than 20 ticks a second. */
    void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            server.tick();
            // Sleeping 10 ms allows up to about 100 ticks a second, so timers that go by the clock
            // are checked often.
            Thread.sleep(10);
        }
    }

    @AfterEach
    void stopServer() {
        // server is still null when a test failed before start().
        if (server != null) {
            server.stop();
        }
    }
}
