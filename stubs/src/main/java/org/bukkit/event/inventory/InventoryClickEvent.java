// Stand-in for the server API: a player clicks a slot of one of the inventories of their open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {
    private final Player whoClicked;
    private final InventoryView view;
    private final Inventory clickedInventory;
    private final int slot;

    public InventoryClickEvent(Player whoClicked, InventoryView view, Inventory clickedInventory, int slot) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public int getSlot() {
        return slot;
    }
}
