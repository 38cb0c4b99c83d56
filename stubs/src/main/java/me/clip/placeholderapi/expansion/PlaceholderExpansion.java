// Stand-in for PlaceholderAPI (stubs/), not the real plugin: the base of an expansion.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * Unlike PlaceholderAPI, this skips canRegister; it needs only an enabled plugin and a free
     * identifier.
     */
    public boolean register() {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        return papi != null && papi.isEnabled() && papi.registerExpansion(this);
    }
}
