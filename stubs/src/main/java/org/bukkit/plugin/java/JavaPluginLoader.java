// Stand-in for the Bukkit API (stubs/), not the real server: creates a plugin's main class from its
// plugin.yml, gives it its data folder and commands, and enables or disables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /** Loads the plugin whose plugin.yml is given, with its classes from the class loader. */
    public JavaPlugin loadPlugin(InputStream pluginYml, ClassLoader classLoader, File pluginsFolder) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(pluginYml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, classLoader)
                .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> commands = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            // Only aliases are read here; description, usage and permission are ignored, while
            // Bukkit's loader sets them on the command.
            Object aliases = entry.getValue().get("aliases");
            List<String> aliasList = new ArrayList<>();
            if (aliases instanceof List) {
                for (Object alias : (List<?>) aliases) {
                    aliasList.add(String.valueOf(alias));
                }
            } else if (aliases != null) {
                aliasList.add(aliases.toString());
            }
            command.setAliases(aliasList);
            commands.put(entry.getKey().toLowerCase(), command);
        }
        plugin.init(server, description, new File(pluginsFolder, description.getName()), classLoader, commands);
        return plugin;
    }

    /** Sets up a plugin that the server itself provides. */
    public JavaPlugin initPlugin(JavaPlugin plugin, PluginDescriptionFile description, File pluginsFolder) {
        plugin.init(server, description, new File(pluginsFolder, description.getName()), plugin.getClass().getClassLoader(), new LinkedHashMap<>());
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        try {
            // No PluginEnableEvent is called after enabling, unlike Bukkit's loader.
            plugin.setEnabled(true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        try {
            // Nor is a PluginDisableEvent called here.
            plugin.setEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
    }
}
