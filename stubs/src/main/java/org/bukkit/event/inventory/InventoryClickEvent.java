// Stand-in for the Bukkit API (stubs/), not the real server: a left or right click on a slot of an
// open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final int slot;
    private final ItemStack currentItem;
    private final boolean rightClick;

    public InventoryClickEvent(HumanEntity whoClicked, InventoryView view, int slot, ItemStack currentItem, boolean rightClick) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.slot = slot;
        this.currentItem = currentItem;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public int getSlot() {
        return slot;
    }

    /**
     * Any click not flagged right counts as left here; in Bukkit, middle, number-key and drop
     * clicks are neither.
     */
    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }
}
