// Stand-in for the Bukkit API (stubs/), not the real server.
package org.bukkit.entity;

public interface Player extends HumanEntity {
}
