// Stand-in for the Bukkit API (stubs/), not the real server: an inventory being closed.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;

public class InventoryCloseEvent extends Event {
}
