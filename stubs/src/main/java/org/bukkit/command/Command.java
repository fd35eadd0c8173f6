// Stand-in for the server API: a command, as an executor receives it.
package org.bukkit.command;

public abstract class Command {
}
