// Stand-in for the server API: runs tasks once the server has ticked as often as asked.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(Map.entry(currentTick + delay, task));
    }

    public void tick() {
        currentTick++;
        List<Map.Entry<Long, Runnable>> due = new ArrayList<>();
        for (Map.Entry<Long, Runnable> task : tasks) {
            if (task.getKey() <= currentTick) due.add(task);
        }
        tasks.removeAll(due);
        due.forEach(task -> task.getValue().run());
    }
}
