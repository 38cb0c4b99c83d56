// Stand-in for the Bukkit API (stubs/), not the real server: the base of every event.
package org.bukkit.event;

public abstract class Event {
    /**
     * Bukkit keeps cancelling in Cancellable, not Event.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
