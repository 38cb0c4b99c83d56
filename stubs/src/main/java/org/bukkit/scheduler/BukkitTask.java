// Stand-in for the Bukkit API (stubs/), not the real server.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
