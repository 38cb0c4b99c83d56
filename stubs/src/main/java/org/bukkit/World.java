// Stand-in for the Bukkit API (stubs/), not the real server: a world and its time of day.
package org.bukkit;

public interface World {
    String getName();

    long getTime();

    void setTime(long time);
}
