/*
 * Turns iron trapdoors into hiding spots that players can enter and use to travel between linked
 * spots. Each spot lives in the plugin config under vents.<id>: location (the trapdoor block),
 * hide (where the player is teleported) and links (ids of reachable spots). Admin commands must be
 * run in order: create, then setexit, then bagla. A player who clicks a registered trapdoor is
 * teleported to its hide point and recorded in playersInside. Any later interaction opens a
 * 27-slot menu whose slot-to-target map is kept in guiMaps, and clicking that menu moves the
 * player to a linked spot or back out.
 */
package com.talnetro.vents;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class TalnetroVents extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Prefix for every chat reply, with the ampersand color codes translated once when the plugin
     * object is constructed.
     */
    private final String PREFIX = ChatColor.translateAlternateColorCodes('&', "&8[&aTalnetroVents&8] &7");
    /**
     * The click and drag handlers recognise the menu only by comparing the open view's title with
     * this string.
     */
    private final String GUI_TITLE = ChatColor.translateAlternateColorCodes('&', "&8Havalandirma");

    // Player -> id of the vent they are currently hiding in
    private final Map<UUID, String> playersInside = new HashMap<>();
    // Player -> GUI slot to target vent id for the menu they last opened
    private final Map<UUID, Map<Integer, String>> guiMaps = new HashMap<>();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only if no file exists yet, so vents
        // saved earlier are kept.
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null when the command is not declared in plugin.yml, so the executor
        // is only set when the declaration exists.
        if (getCommand("vent") != null) {
            getCommand("vent").setExecutor(this);
        }
        getLogger().info("TalnetroVents başarıyla aktif edildi!");
    }

    @Override
    public void onDisable() {
        // Every setter below already saves right away, so this final save only writes changes made
        // in memory since then.
        saveConfig();
        getLogger().info("TalnetroVents devre dışı bırakıldı.");
    }

    /**
     * A non-null result is what the commands treat as "this vent exists"; a missing id or section
     * gives null.
     */
    private Location getVentLocation(String id) {
        return getConfig().getLocation("vents." + id + ".location");
    }

    private void setVentLocation(String id, Location loc) {
        getConfig().set("vents." + id + ".location", loc);
        saveConfig();
    }

    /**
     * The hide point is the full player location captured by setexit, so the teleport also
     * restores the facing the admin had.
     */
    private Location getVentHideLocation(String id) {
        return getConfig().getLocation("vents." + id + ".hide");
    }

    private void setVentHideLocation(String id, Location loc) {
        getConfig().set("vents." + id + ".hide", loc);
        saveConfig();
    }

    /**
     * Scans every vent on each call, and both the trapdoor click handler and the block break
     * handler call it, so the cost grows with the number of vents. The create command refuses a
     * block already in use, so at most one id should match.
     */
    private String getVentByBlockLoc(Location loc) {
        FileConfiguration config = getConfig();
        if (!config.contains("vents")) return null;
        for (String id : config.getConfigurationSection("vents").getKeys(false)) {
            Location bLoc = config.getLocation("vents." + id + ".location");
            if (bLoc != null && isSameBlock(bLoc, loc)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Compares only world and block coordinates, ignoring fractions and facing. For example (10.2,
     * 64.9, 5.5) and (10.8, 64.0, 5.0) both floor to block (10, 64, 5) and match.
     */
    private boolean isSameBlock(Location l1, Location l2) {
        return l1.getWorld().equals(l2.getWorld()) &&
                l1.getBlockX() == l2.getBlockX() &&
                l1.getBlockY() == l2.getBlockY() &&
                l1.getBlockZ() == l2.getBlockZ();
    }

    /**
     * A vent with no links key gives an empty list. addLink and removeLink change this list and
     * then write it back with set.
     */
    private List<String> getVentLinks(String id) {
        return getConfig().getStringList("vents." + id + ".links");
    }

    /**
     * Links are kept symmetric: each side gets the other id appended only if it is missing, so
     * linking twice adds no duplicates. One saveConfig at the end writes both sides.
     */
    private void addLink(String id1, String id2) {
        List<String> links1 = getVentLinks(id1);
        if (!links1.contains(id2)) {
            links1.add(id2);
            getConfig().set("vents." + id1 + ".links", links1);
        }
        List<String> links2 = getVentLinks(id2);
        if (!links2.contains(id1)) {
            links2.add(id1);
            getConfig().set("vents." + id2 + ".links", links2);
        }
        saveConfig();
    }

    /**
     * Removal is symmetric. Each list is only written back when something was removed from it,
     * so removing a link that does not exist writes nothing.
     */
    private void removeLink(String id1, String id2) {
        List<String> links1 = getVentLinks(id1);
        if (links1.remove(id2)) getConfig().set("vents." + id1 + ".links", links1);
        List<String> links2 = getVentLinks(id2);
        if (links2.remove(id1)) getConfig().set("vents." + id2 + ".links", links2);
        saveConfig();
    }

    /**
     * Returns only the top-level ids, or an empty set when no vent was ever created, so callers
     * need no null check.
     */
    private Set<String> getVentIds() {
        if (!getConfig().contains("vents")) return Collections.emptySet();
        return getConfig().getConfigurationSection("vents").getKeys(false);
    }

    /**
     * Does nothing unless the player is inside a vent. Builds a 3-row menu: link targets go in
     * slots 0 to 17, and slot 22 (bottom row, middle) is the exit door. The slot map built
     * alongside lets onInventoryClick turn a slot number back into a vent id.
     */
    public void openVentGUI(Player p, String id) {
        if (!playersInside.containsKey(p.getUniqueId())) return;

        Inventory gui = Bukkit.createInventory(null, 27, GUI_TITLE);
        Map<Integer, String> slotMap = new HashMap<>();

        // Every slot starts as a gray pane, and a blank display name hides the item's default
        // name. Slots that are later left unfilled stay panes and have no entry in the slot map.
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta gMeta = glass.getItemMeta();
        if (gMeta != null) {
            gMeta.setDisplayName(" ");
            glass.setItemMeta(gMeta);
        }
        for (int i = 0; i < 27; i++) {
            gui.setItem(i, glass);
        }

        int index = 0;
        List<String> links = getVentLinks(id);

        // Only the first two rows hold targets; the bottom row is reserved for the exit door
        for (String target : links) {
            // Links to vents that were deleted or have no hide point are skipped without using up
            // a slot, so slots stay contiguous. For example, links [a, b, c] where b has no hide
            // point put a in slot 0 and c in slot 1.
            if (getVentLocation(target) != null && getVentHideLocation(target) != null) {
                // Once 18 usable targets are placed, any further ones are not shown.
                if (index < 18) {
                    slotMap.put(index, target);
                    ItemStack compass = new ItemStack(Material.COMPASS);
                    ItemMeta cMeta = compass.getItemMeta();
                    if (cMeta != null) {
                        cMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&b&l" + target + " Ventine Git"));
                        cMeta.setLore(Arrays.asList(
                                ChatColor.translateAlternateColorCodes('&', "&7Hedef ventin gizli konumuna"),
                                ChatColor.translateAlternateColorCodes('&', "&7isinlanirsin."),
                                "",
                                ChatColor.translateAlternateColorCodes('&', "&eGitmek icin tikla")
                        ));
                        compass.setItemMeta(cMeta);
                    }
                    gui.setItem(index, compass);
                    index++;
                }
            }
        }

        // With no usable target, a barrier is placed in the centre slot 13. It is not in the slot
        // map, so clicking it does nothing.
        if (index == 0) {
            ItemStack barrier = new ItemStack(Material.BARRIER);
            ItemMeta bMeta = barrier.getItemMeta();
            if (bMeta != null) {
                bMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&cBagli Vent Yok"));
                bMeta.setLore(Arrays.asList(
                        ChatColor.translateAlternateColorCodes('&', "&7Bu vente bagli kullanilabilir"),
                        ChatColor.translateAlternateColorCodes('&', "&7bir hedef bulunamadi.")
                ));
                barrier.setItemMeta(bMeta);
            }
            gui.setItem(13, barrier);
        }

        ItemStack door = new ItemStack(Material.OAK_DOOR);
        ItemMeta dMeta = door.getItemMeta();
        if (dMeta != null) {
            dMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&cVentten Cik"));
            dMeta.setLore(Arrays.asList(
                    ChatColor.translateAlternateColorCodes('&', "&7Ventten ayril ve giris kapaginin"),
                    ChatColor.translateAlternateColorCodes('&', "&7ustune geri don."),
                    "",
                    ChatColor.translateAlternateColorCodes('&', "&eCikmak icin tikla")
            ));
            door.setItemMeta(dMeta);
        }
        gui.setItem(22, door);

        // The map replaces any earlier one for this player and is stored before the menu opens, so
        // the first click already finds it.
        guiMaps.put(p.getUniqueId(), slotMap);
        p.openInventory(gui);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players can run the command, because create and setexit read the sender's target
        // block and position.
        if (!(sender instanceof Player)) {
            sender.sendMessage(PREFIX + "Bu komutu sadece oyuncular kullanabilir.");
            return true;
        }

        Player p = (Player) sender;
        if (!p.hasPermission("vents.admin")) {
            p.sendMessage(PREFIX + ChatColor.RED + "Bu komutu kullanma yetkin yok.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(p);
            return true;
        }

        // Only the subcommand is lower-cased; vent names in later arguments are used exactly as
        // typed.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "create":
                // A dot would split the name into nested config keys, which the trapdoor lookup never finds.
                if (args.length < 2 || args[1].contains(".")) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Kullanim: /vent create <isim>");
                    return true;
                }
                String name = args[1];
                // Ray-traces at most 5 blocks from the player's eyes and returns null when nothing
                // solid is hit in that range.
                Block targetBlock = p.getTargetBlockExact(5);
                if (targetBlock == null || targetBlock.getType() != Material.IRON_TRAPDOOR) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Bir demir kapaga bakmalisin.");
                    return true;
                }
                // Name clash is checked before block clash, so a reused name is reported even when
                // the block is also taken.
                if (getVentLocation(name) != null) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Bu isimde bir vent zaten var.");
                    return true;
                }
                if (getVentByBlockLoc(targetBlock.getLocation()) != null) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Bu kapak zaten bir vente kayitli.");
                    return true;
                }
                // Only the trapdoor is stored here. Until setexit runs, onInteract refuses entry
                // and bagla refuses to link the vent.
                setVentLocation(name, targetBlock.getLocation());
                p.sendMessage(PREFIX + ChatColor.GREEN + name + " venti olusturuldu.");
                p.sendMessage(PREFIX + ChatColor.GRAY + "Gizli konuma gidip " + ChatColor.YELLOW + "/vent setexit " + name + " " + ChatColor.GRAY + "yaz.");
                break;

            case "setexit":
                if (args.length < 2) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Kullanim: /vent setexit <isim>");
                    return true;
                }
                String exitName = args[1];
                if (getVentLocation(exitName) == null) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Bu isimde bir vent bulunamadi.");
                    return true;
                }
                // Stores where the admin is standing right now, so the admin must walk to the
                // hidden spot before running this.
                setVentHideLocation(exitName, p.getLocation());
                p.sendMessage(PREFIX + ChatColor.GREEN + exitName + " ventinin gizli konumu kaydedildi.");
                break;

            case "bagla":
                if (args.length < 3) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Kullanim: /vent bagla <vent1> <vent2>");
                    return true;
                }
                String v1 = args[1];
                String v2 = args[2];
                if (getVentLocation(v1) == null) {
                    p.sendMessage(PREFIX + ChatColor.RED + v1 + " adinda bir vent yok.");
                    return true;
                }
                if (getVentLocation(v2) == null) {
                    p.sendMessage(PREFIX + ChatColor.RED + v2 + " adinda bir vent yok.");
                    return true;
                }
                // Both ends need a hide point, because the menu and the click handler can only
                // send a player to a vent that has one.
                if (getVentHideLocation(v1) == null) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Once /vent setexit " + v1 + " kullanmalisin.");
                    return true;
                }
                if (getVentHideLocation(v2) == null) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Once /vent setexit " + v2 + " kullanmalisin.");
                    return true;
                }
                // Names are compared exactly, so two names differing only in case are two vents.
                if (v1.equals(v2)) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Bir venti kendisine baglayamazsin.");
                    return true;
                }
                addLink(v1, v2);
                p.sendMessage(PREFIX + ChatColor.GREEN + v1 + " ile " + v2 + " birbirine baglandi.");
                break;

            case "unlink":
                if (args.length < 3) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Kullanim: /vent unlink <vent1> <vent2>");
                    return true;
                }
                String u1 = args[1];
                String u2 = args[2];
                // Names are not checked. removeLink writes nothing when there is no such link, yet
                // the success message is still sent.
                removeLink(u1, u2);
                p.sendMessage(PREFIX + ChatColor.GREEN + u1 + " ile " + u2 + " arasindaki baglanti kaldirildi.");
                break;

            case "list":
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m----------- &3&lTalnetroVents Listesi &8&m-----------"));
                Set<String> ids = getVentIds();
                if (ids.isEmpty()) {
                    p.sendMessage(PREFIX + ChatColor.GRAY + "Henuz kayitli vent yok.");
                    return true;
                }
                for (String id : ids) {
                    // Shows whether setexit has been run, which decides whether the vent can be
                    // entered.
                    String status = getVentHideLocation(id) != null ? ChatColor.GREEN + "Konum hazir" : ChatColor.RED + "Konum ayarlanmamis";
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8- &b" + id + " &7| " + status));
                    List<String> links = getVentLinks(id);
                    if (!links.isEmpty()) {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "  &7Baglantilar: &f" + String.join(", ", links)));
                    } else {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "  &7Baglantilar: &8Yok"));
                    }
                }
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m----------------------------------------"));
                break;

            case "delete":
                if (args.length < 2) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Kullanim: /vent delete <isim>");
                    return true;
                }
                String delName = args[1];
                if (getVentLocation(delName) == null) {
                    p.sendMessage(PREFIX + ChatColor.RED + "Bu isimde bir vent bulunamadi.");
                    return true;
                }
                // Players hiding in this vent are dropped from tracking but not teleported, so
                // they stay at the hide point as ordinary players.
                playersInside.entrySet().removeIf(entry -> entry.getValue().equals(delName));
                // Each partner's back-link is removed before the vent's own section is erased,
                // because the link list is read from that section.
                List<String> delLinks = getVentLinks(delName);
                for (String target : delLinks) {
                    List<String> targetLinks = getVentLinks(target);
                    targetLinks.remove(delName);
                    getConfig().set("vents." + target + ".links", targetLinks);
                }
                // Setting the section to null removes the whole vents.<id> subtree: location, hide
                // point and links.
                getConfig().set("vents." + delName, null);
                saveConfig();
                p.sendMessage(PREFIX + ChatColor.GREEN + delName + " venti silindi.");
                break;

            // An unknown subcommand shows the same help as giving no arguments.
            default:
                sendHelp(p);
                break;
        }
        return true;
    }

    private void sendHelp(Player p) {
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m----------- &3&lTalnetroVents Komutlari &8&m-----------"));
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&b/vent create <isim> &7- Baktigin demir kapagi kaydeder."));
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&b/vent setexit <isim> &7- Gizli konumu ayarlar."));
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&b/vent bagla <vent1> <vent2> &7- Ventleri baglar."));
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&b/vent unlink <vent1> <vent2> &7- Baglantiyi kaldirir."));
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&b/vent list &7- Ventleri listeler."));
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&b/vent delete <isim> &7- Venti siler."));
    }

    /**
     * Handles two cases: a player already inside gets the menu, and a player clicking a registered
     * trapdoor is moved inside.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();

        // While inside a vent, any interaction opens the vent menu
        if (playersInside.containsKey(p.getUniqueId())) {
            // Cancelling stops the click from also using items or blocks at the hide point, and
            // the menu reopens from the vent the player is in now.
            e.setCancelled(true);
            openVentGUI(p, playersInside.get(p.getUniqueId()));
            return;
        }

        Block b = e.getClickedBlock();
        // The clicked block is null for clicks in the air, and those never start entry.
        if (b == null || b.getType() != Material.IRON_TRAPDOOR) return;

        String id = getVentByBlockLoc(b.getLocation());
        if (id == null) return;

        // Cancelled before the hide check, so a registered trapdoor never toggles open, even when
        // the vent cannot be entered yet.
        e.setCancelled(true);

        Location hideLoc = getVentHideLocation(id);
        if (hideLoc == null) {
            p.sendMessage(PREFIX + ChatColor.RED + "Bu ventin gizli konumu ayarlanmamis.");
            return;
        }

        // The entry vent is recorded before teleporting, and the exit door later returns the
        // player above this vent's trapdoor.
        playersInside.put(p.getUniqueId(), id);
        p.playSound(p.getLocation(), Sound.BLOCK_CHEST_OPEN, 1.0f, 1.0f);
        p.teleport(hideLoc);
        p.sendMessage(".");
        p.sendMessage(PREFIX + ChatColor.GRAY + "Vent menusu icin bir bloga sag tikla.");
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Only player clicks matter, because the menu state is kept per player UUID.
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();

        if (!e.getView().getTitle().equals(GUI_TITLE)) return;

        // Cancelled before the inventory check, so items in the player's own inventory also cannot
        // be moved while the menu is open.
        e.setCancelled(true);

        if (e.getClickedInventory() == null || e.getClickedInventory().equals(p.getInventory())) return;

        int slot = e.getSlot();
        UUID uuid = p.getUniqueId();
        String id = playersInside.get(uuid);

        // The menu can stay open after the player stops being tracked, for example after the vent
        // is deleted, so it is simply closed.
        if (id == null) {
            p.closeInventory();
            return;
        }

        // Slot 22 is the exit door: leave the vent and stand on top of its trapdoor
        if (slot == 22) {
            Location outside = getVentLocation(id);
            if (outside != null) {
                // Cloned so the config's stored location is not changed in place. Because a
                // trapdoor at (10, 64, 5) is stored with whole-number coordinates, the player
                // lands at (10, 65, 5), on the block's corner one block up.
                Location exitLoc = outside.clone().add(0, 1, 0);
                p.closeInventory();
                playersInside.remove(uuid);
                guiMaps.remove(uuid);
                p.teleport(exitLoc);
                p.playSound(p.getLocation(), Sound.BLOCK_CHEST_CLOSE, 1.0f, 1.0f);
                p.sendMessage(PREFIX + ChatColor.GREEN + "Ventten ciktin.");
            } else {
                p.closeInventory();
                playersInside.remove(uuid);
                guiMaps.remove(uuid);
                p.sendMessage(PREFIX + ChatColor.RED + "Vent konumu bulunamadi. Vent durumun sifirlandi.");
            }
            return;
        }

        Map<Integer, String> slotMap = guiMaps.get(uuid);
        // Panes, the barrier and slots outside the map fall through here and do nothing.
        if (slotMap == null || !slotMap.containsKey(slot)) return;

        String target = slotMap.get(slot);
        // Read again because the config may have changed since the menu was built.
        Location targetHide = getVentHideLocation(target);

        if (targetHide == null) {
            p.sendMessage(PREFIX + ChatColor.RED + "Hedef ventin gizli konumu ayarlanmamis.");
            return;
        }

        p.closeInventory();
        // The tracked vent becomes the target, so the next menu lists the target's links and the
        // door exits above the target's trapdoor.
        playersInside.put(uuid, target);
        p.teleport(targetHide);

        p.playSound(p.getLocation(), Sound.BLOCK_WOODEN_BUTTON_CLICK_ON, 0.6f, 1.4f);
        // A second click sound 3 ticks later (0.15 s at 20 ticks per second), at a higher pitch,
        // follows the first.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            p.playSound(p.getLocation(), Sound.BLOCK_WOODEN_BUTTON_CLICK_ON, 0.6f, 1.6f);
        }, 3L);
    }

    /**
     * Dragging items across slots fires a drag event instead of a click, so it has to be cancelled
     * separately.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        if (e.getView().getTitle().equals(GUI_TITLE)) {
            e.setCancelled(true);
        }
    }

    /**
     * Only the registered trapdoor block itself is protected; the vent has to be removed with the
     * delete command first.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        if (getVentByBlockLoc(b.getLocation()) != null) {
            e.setCancelled(true);
            e.getPlayer().sendMessage(PREFIX + ChatColor.RED + "Bu vent kapagi korumali. Silmek icin " + ChatColor.YELLOW + "/vent delete <isim> " + ChatColor.RED + "kullan.");
        }
    }
}
