// Stand-in server (stubs/), not a real Minecraft server: a player with a name and an op flag that
// grants permissions. It keeps and prints its messages, keeps the inventory it has open, and can
// click a slot or drag, which fires the event through the registered listeners.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class StandInPlayer implements Player {
    private final String name;
    private final boolean op;
    private final List<String> messages = new ArrayList<>();
    private InventoryView openInventory;

    public StandInPlayer(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + StandInServer.stripColors(message));
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Any permission name gives the op flag; Bukkit checks the node and its defaults.
        return op;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        openInventory = (StandInInventory) inventory;
        return openInventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openInventory;
    }

    /** Clicks a slot of the open inventory, left or right, as the client would. */
    public InventoryClickEvent click(int slot, boolean rightClick) {
        InventoryClickEvent event = new InventoryClickEvent(this, openInventory, slot,
                openInventory.getTopInventory().getItem(slot), rightClick);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    public InventoryDragEvent drag() {
        InventoryDragEvent event = new InventoryDragEvent(this, openInventory);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }
}
