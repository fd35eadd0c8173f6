// Stand-in for the server API: the static entry point, answered by the running stand-in Server.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(size, title);
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static World getWorld(String name) {
        return server.world.getName().equals(name) ? server.world : null;
    }
}
