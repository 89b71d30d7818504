// Stand-in for the Minecraft server's Bukkit API: a sender prints and keeps each message it receives.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class CommandSender {

	private final String name;
	private final List<String> messages = new ArrayList<>();

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	/** What this sender received, oldest first. */
	public List<String> getMessages() {
		return messages;
	}

	public boolean isOp() {
		return Bukkit.getServer().isOp(name);
	}

	/** An operator holds every permission, anyone else none. */
	public boolean hasPermission(String permission) {
		return isOp();
	}
}
