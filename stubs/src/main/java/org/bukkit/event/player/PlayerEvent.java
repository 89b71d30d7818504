// Stand-in for the Minecraft server's Bukkit API: a player's event with the message the server broadcasts after it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerEvent {

	private final Player player;
	String message;

	PlayerEvent(Player player, String message) {
		this.player = player;
		this.message = message;
	}

	public Player getPlayer() {
		return player;
	}

	/** The message broadcast after the event; none when null. */
	public String getMessage() {
		return message;
	}
}
