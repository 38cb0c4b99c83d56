// Stand-in server (stubs/), not a real Minecraft server: it loads plugins (plugins/*.jar, or from
// the classpath in tests), ticks 20 times a second on its main thread, runs the scheduler's tasks,
// keeps one world named "world" whose time goes up each tick, dispatches commands and reads console
// lines from standard input. `stop`, or the end of input, disables the plugins and ends.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server {
    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        }
    }

    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commandMap = new HashMap<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();
    private final Scheduler scheduler = new Scheduler();
    private final Map<String, StandInWorld> worlds = new HashMap<>();
    private final Console console = new Console();
    private final List<StandInPlayer> players = new ArrayList<>();
    private final List<String> ranCommands = new ArrayList<>();

    /** A server whose plugins/ folder lies in the given run folder. */
    public StandInServer(File runFolder) {
        this.pluginsFolder = new File(runFolder, "plugins");
        worlds.put("world", new StandInWorld("world"));
        Bukkit.setServer(this);
        JavaPlugin papi = loader.initPlugin(new PlaceholderAPIPlugin(),
                new PluginDescriptionFile("PlaceholderAPI", "stand-in", PlaceholderAPIPlugin.class.getName()), pluginsFolder);
        plugins.put(papi.getName(), papi);
    }

    /** Loads the plugin whose plugin.yml and classes the class loader holds (the tests' way). */
    public JavaPlugin loadPlugin(ClassLoader classLoader) throws Exception {
        try (InputStream yml = classLoader.getResourceAsStream("plugin.yml")) {
            return register(loader.loadPlugin(yml, classLoader, pluginsFolder));
        }
    }

    /** Loads every plugins/*.jar, each with a class loader of its own. */
    public void loadPlugins() {
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        // Plugins load in file-name order; depend and softdepend are not read, whereas Bukkit
        // orders loading by them.
        Arrays.sort(jars);
        for (File jar : jars) {
            try (JarFile jarFile = new JarFile(jar)) {
                URLClassLoader classLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                JavaPlugin plugin = register(loader.loadPlugin(jarFile.getInputStream(jarFile.getEntry("plugin.yml")), classLoader, pluginsFolder));
                logger.info("Loaded " + plugin.getName() + " v" + plugin.getDescription().getVersion() + " from " + jar.getName());
            } catch (Exception | LinkageError e) {
                logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
    }

    private JavaPlugin register(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        for (String name : plugin.getDescription().getCommands().keySet()) {
            PluginCommand command = plugin.getCommand(name);
            // A later plugin's command replaces an earlier same-named one, and no "plugin:command"
            // label is added; Bukkit keeps the first and adds the prefixed label.
            commandMap.put(name.toLowerCase(), command);
            for (String alias : command.getAliases()) {
                commandMap.putIfAbsent(alias.toLowerCase(), command);
            }
        }
        return plugin;
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : plugins.values()) {
            logger.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            loader.enablePlugin(plugin);
        }
    }

    /** Disables the plugins, the last enabled first, and cancels their tasks. */
    public void stop() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins.values());
        java.util.Collections.reverse(reversed);
        for (JavaPlugin plugin : reversed) {
            logger.info("Disabling " + plugin.getName());
            loader.disablePlugin(plugin);
        }
        scheduler.tasks.clear();
    }

    /** One server tick: the scheduler's due tasks run, then each world's time goes up by one. */
    public void tick() {
        scheduler.tick();
        for (StandInWorld world : worlds.values()) {
            world.setTime(world.getTime() + 1);
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public StandInPlayer addPlayer(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(name, op);
        players.add(player);
        return player;
    }

    /** The command lines that reached the server itself, not a plugin, in order. */
    public List<String> getRanCommands() {
        return ranCommands;
    }

    /** What a client gets on Tab for the line typed so far. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = commandMap.get(parts[0].toLowerCase());
        if (command == null) {
            return new ArrayList<>();
        }
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        PluginCommand command = commandMap.get(parts[0].toLowerCase());
        if (command != null) {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
        // Only a number is taken; Minecraft's time set also accepts day, noon, night, midnight and
        // values such as 1d, and sets every world.
        if (parts.length == 3 && parts[0].equalsIgnoreCase("time") && parts[1].equalsIgnoreCase("set")) {
            try {
                getWorld("world").setTime(Long.parseLong(parts[2]));
                sender.sendMessage("Set the time to " + parts[2]);
                return true;
            } catch (NumberFormatException e) {
                sender.sendMessage("Invalid time: " + parts[2]);
                return false;
            }
        }
        // Any other line counts as run by the server and returns true; a real server runs it as a
        // vanilla command or answers that it is unknown and returns false.
        ranCommands.add(line);
        System.out.println("[Server] runs: " + line);
        return true;
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "1.21 (stand-in server)";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** The console's messages, in order. */
    public List<String> getConsoleMessages() {
        return console.messages;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted; Bukkit requires a multiple of 9 between 9 and 54 and throws an
        // IllegalArgumentException otherwise.
        return new StandInInventory(size, title);
    }

    static String stripColors(String message) {
        return message == null ? null : message.replaceAll("§.", "");
    }

    private final PluginManager pluginManager = new PluginManager() {
        @Override
        public Plugin getPlugin(String name) {
            return plugins.get(name);
        }

        @Override
        public Plugin[] getPlugins() {
            return plugins.values().toArray(new Plugin[0]);
        }

        @Override
        public void registerEvents(Listener listener, Plugin plugin) {
            // Listeners stay registered after their plugin is disabled; Bukkit drops a plugin's
            // handlers when disabling it.
            listeners.put(listener, plugin);
        }

        @Override
        public void callEvent(Event event) {
            for (Listener listener : listeners.keySet()) {
                // Only public methods are found and handlers run in registration order, ignoring
                // priority and ignoreCancelled; Bukkit also finds non-public ones and orders by
                // priority.
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + listeners.get(listener).getName(), e);
                        }
                    }
                }
            }
        }
    };

    private static final class Console implements ConsoleCommandSender {
        private final List<String> messages = new ArrayList<>();

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println(stripColors(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    }

    private static final class StandInWorld implements World {
        private final String name;
        private long time;

        StandInWorld(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public void setTime(long time) {
            this.time = ((time % 24000) + 24000) % 24000;
        }
    }

    /** Runs tasks on the ticks of the thread that calls tick(): the main thread. */
    private static final class Scheduler implements BukkitScheduler {
        private final List<Task> tasks = new ArrayList<>();
        private long currentTick;
        private int nextId = 1;

        void tick() {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.nextRun <= currentTick) {
                    // A period of 0 runs the task once here; CraftBukkit's scheduler treats 0 as 1
                    // and repeats each tick.
                    if (task.period > 0) {
                        task.nextRun += task.period;
                    } else {
                        task.cancelled = true;
                    }
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        Bukkit.getLogger().log(Level.WARNING, "Task #" + task.id + " generated an exception", e);
                    }
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }

        private Task add(Runnable runnable, long delay, long period) {
            Task task = new Task(nextId++, runnable, currentTick + Math.max(1, delay), period);
            tasks.add(task);
            return task;
        }

        @Override
        public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
            // The plugin argument is ignored by every scheduling method here: tasks are not tied
            // to a plugin, and a disabled plugin can still schedule them, which Bukkit refuses.
            return add(task, delay, -1).id;
        }

        @Override
        public BukkitTask runTask(Plugin plugin, Runnable task) {
            return add(task, 0, -1);
        }

        @Override
        public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
            return add(task, delay, period);
        }

        @Override
        public void cancelTask(int taskId) {
            for (Task task : tasks) {
                if (task.id == taskId) {
                    task.cancelled = true;
                }
            }
        }
    }

    private static final class Task implements BukkitTask {
        private final int id;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(int id, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** The start: java -jar in a run folder whose plugins/ holds the plugin jars. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = new StandInServer(new File("."));
        server.loadPlugins();
        server.enablePlugins();
        server.logger.info("Done. Type commands, or \"stop\" to end.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                server.logger.warning("Console input ended: " + e);
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (true) {
            for (Iterator<String> it = drain(lines); it.hasNext(); ) {
                String line = it.next().trim();
                if (line.equalsIgnoreCase("stop") || line.equalsIgnoreCase("/stop")) {
                    server.logger.info("Stopping the server");
                    server.stop();
                    System.exit(0);
                }
                if (!line.isEmpty()) {
                    server.dispatchCommand(server.console, line);
                }
            }
            server.tick();
            nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
        }
    }

    private static Iterator<String> drain(BlockingQueue<String> lines) {
        List<String> batch = new ArrayList<>();
        lines.drainTo(batch);
        return batch.iterator();
    }
}
