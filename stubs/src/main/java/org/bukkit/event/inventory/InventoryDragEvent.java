// Stand-in for the Bukkit API (stubs/), not the real server: a drag across an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends Event {
    private final HumanEntity whoClicked;
    private final InventoryView view;

    public InventoryDragEvent(HumanEntity whoClicked, InventoryView view) {
        this.whoClicked = whoClicked;
        this.view = view;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }
}
