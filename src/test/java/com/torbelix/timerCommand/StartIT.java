/*
 * Runs the built plugin jar in a separate server process started with java -jar, feeds commands
 * into its standard input and reads its merged output line by line. A daemon thread copies each
 * output line into a queue; await() takes lines from it until one contains the wanted text,
 * recording every line in seen for failure messages. Each check therefore consumes output in order
 * and never sees a line twice.
 */
package com.torbelix.timerCommand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the built jar in plugins/, the stand-in server started with java -jar, driven from its console. */
class StartIT {
    @TempDir
    Path run;
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();
    private final StringBuilder seen = new StringBuilder();

    @Test
    void builtJarEnablesRunsConsoleCommandsAndStops() throws Exception {
        Files.createDirectories(run.resolve("plugins"));
        // The jar's path comes from the plugin.jar system property supplied to the test run.
        Files.copy(Path.of(System.getProperty("plugin.jar")), run.resolve("plugins/TimerCommand.jar"));
        String server = Path.of("stubs/target/standin-server-1.21-standin.jar").toAbsolutePath().toString();
        // Errors are merged into standard output so one reader sees everything.
        Process process = new ProcessBuilder("java", "-jar", server).directory(run.toFile()).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).lines().forEach(output::add));
        reader.setDaemon(true);
        reader.start();
        Writer console = new java.io.OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        try {
            // Done. marks the end of the server start; the startup lines before it are checked
            // afterwards through seen.
            await("Done.");
            assertTrue(seen.toString().contains("✓ TimerCommand: PlaceholderAPI extension registered!"));
            assertTrue(seen.toString().contains("✓ TimerCommand: bStats metrics initialized!"));

            console.write("tc add INTERVAL ping 20 say hi %hour%\ntc list\n");
            console.flush();
            await("ping (enabled)");
            // An interval of 20 fires about once a second, and %hour% must have become two digits.
            assertTrue(await("[Server] runs: say hi ").matches(".*say hi \\d\\d"));

            // Setting the time ten ticks before 6000 makes the world time pass the target within
            // moments.
            console.write("tc add GAME_TIME noon world 6000 say noon\ntime set 5990\n");
            console.flush();
            await("[Server] runs: say noon");

            console.write("stop\n");
            console.flush();
            // stop must end the process within 20 seconds with exit code 0, and the plugin must
            // have logged its disable.
            assertTrue(process.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue());
            assertTrue(Files.readString(run.resolve("plugins/TimerCommand/log.log")).contains("INFO: Plugin disabled"));
        } finally {
            // Ends the server even when a check above failed.
            process.destroyForcibly();
        }
    }

    /**
     * Waits at most 20 seconds in total; a poll that times out returns null, which fails with
     * every line seen so far.
     */
    private String await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            String line = output.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            assertNotNull(line, "no line with " + text + " in:\n" + seen);
            seen.append(line).append('\n');
            if (line.contains(text)) {
                return line;
            }
        }
        throw new AssertionError("no line with " + text + " in:\n" + seen);
    }
}
