// Stand-in for the server API: the block and item types in use.
package org.bukkit;

public enum Material {
    AIR, IRON_TRAPDOOR, GRAY_STAINED_GLASS_PANE, COMPASS, BARRIER, OAK_DOOR
}
