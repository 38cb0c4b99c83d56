// Stand-in for the Bukkit API (stubs/), not the real server: only the materials the plugin uses.
package org.bukkit;

public enum Material {
    AIR,
    ARROW,
    PAPER,
    LIME_CONCRETE,
    RED_CONCRETE
}
