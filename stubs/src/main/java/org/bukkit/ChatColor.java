// Stand-in for the server API: the colours the plug-in names, each printing as its section-sign code.
package org.bukkit;

public enum ChatColor {
    RED('c'), GREEN('a'), GRAY('7'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
