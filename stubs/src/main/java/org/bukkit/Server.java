/*
 * Stand-in for a Minecraft server, no part of the plug-in: one all-air world named "world", one
 * online player who is not an operator, plug-ins loaded through their plugin.yml, and a console
 * that takes one action a line (see README.md) and prints what the player sees and hears.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface that the server software implements; this stub is a class that
 * also loads plug-ins and runs console lines.
 */
public class Server {
    final World world = new World("world");
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private final File folder;
    private final Player player = new Player(new Location(world, 0.5, 0, 0.5, 0, 0), this::print);
    private final CommandSender console = message -> print("[console] " + message);

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) server.load(jar);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.stop();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    // Loads a plug-in jar or classes folder: its plugin.yml names the main class and the commands.
    @SuppressWarnings("unchecked")
    public void load(File jarOrFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrFolder.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, PluginCommand> declared = new HashMap<>();
        for (Object name : ((Map<Object, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            declared.put(name.toString().toLowerCase(), new PluginCommand());
        }
        commands.putAll(declared);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, name, new File(folder, "plugins/" + name), declared);
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    // Runs one console line and returns what it printed.
    public String run(String line) {
        int from = output.size();
        String trimmed = line.trim();
        try {
            act(trimmed.split("\\s+"), trimmed);
        } catch (RuntimeException e) {
            e.printStackTrace();
            print("error: " + e);
        }
        return String.join("\n", output.subList(from, output.size()));
    }

    private void act(String[] words, String line) {
        switch (words[0]) {
            case "op", "deop" -> player.setOp(words[0].equals("op"));
            case "setblock" -> block(words).setType(Material.valueOf(words[4].toUpperCase()));
            case "tp" -> player.teleport(new Location(world, number(words, 1), number(words, 2), number(words, 3),
                    (float) number(words, 4), (float) number(words, 5)));
            case "look" -> player.lookAt(block(words));
            case "interact" -> call(new PlayerInteractEvent(player, words.length > 3 ? block(words) : null));
            case "break" -> {
                Block block = block(words);
                if (!call(new BlockBreakEvent(block, player))) block.setType(Material.AIR);
            }
            case "click", "drag" -> inventoryAction(words);
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) scheduler.tick();
            }
            default -> command(line);
        }
    }

    private void inventoryAction(String[] words) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            print("no inventory is open");
        } else if (words[0].equals("drag")) {
            call(new InventoryDragEvent(view));
        } else {
            boolean own = words[1].equals("own");
            call(new InventoryClickEvent(player, view, own ? player.getInventory() : view.getTopInventory(),
                    Integer.parseInt(words[own ? 2 : 1])));
        }
    }

    private void command(String line) {
        boolean byPlayer = line.startsWith("/");
        String[] words = line.substring(byPlayer ? 1 : 0).split("\\s+");
        CommandSender sender = byPlayer ? player : console;
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            // The boolean the executor returns is ignored; Bukkit sends the plugin.yml usage text
            // when it is false.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private boolean call(Event event) {
        pluginManager.callEvent(event);
        print(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " not cancelled"));
        return event.isCancelled();
    }

    private Block block(String[] words) {
        return world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static double number(String[] words, int index) {
        return words.length > index ? Double.parseDouble(words[index]) : 0;
    }

    // Prints a line without its colour codes and keeps it for output().
    public void print(String line) {
        String plain = line.replaceAll("\u00a7.", "");
        output.add(plain);
        System.out.println(plain);
    }

    public String output() {
        return String.join("\n", output);
    }
}
