// Stand-in for the server API: the one online player, who reports what they see and hear.
package org.bukkit.entity;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final Inventory inventory = new Inventory(36, "Player");
    private final Consumer<String> out;
    private Location location;
    private InventoryView openView;
    private Block lookedAt;
    private boolean op;

    public Player(Location location, Consumer<String> out) {
        this.location = location;
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.accept("[player] " + message);
    }

    // The permissions in use default to operators.
    public boolean hasPermission(String name) {
        // Every permission name gives the op flag here; Bukkit checks the name against the
        // player's permissions and their defaults.
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void lookAt(Block block) {
        lookedAt = block;
    }

    // The block looked at, or null when it is air or its centre is farther than maxDistance.
    public Block getTargetBlockExact(int maxDistance) {
        // No ray is traced: the block comes from lookAt and is measured from the feet rather than
        // the eyes, unlike Bukkit.
        if (lookedAt == null || lookedAt.getType() == Material.AIR) return null;
        return lookedAt.getLocation().add(0.5, 0.5, 0.5).distance(location) > maxDistance ? null : lookedAt;
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        out.accept("teleport " + to);
        return true;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        out.accept("sound " + sound + " volume " + volume + " pitch " + pitch);
    }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top);
        out.accept("open " + openView.getTitle());
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) out.accept("  slot " + slot + ": " + top.getItem(slot));
        }
        return openView;
    }

    public void closeInventory() {
        if (openView != null) out.accept("close " + openView.getTitle());
        openView = null;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
