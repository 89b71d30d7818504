// Stand-in for the Minecraft server's Bukkit API: only the members the plug-ins call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	private boolean allowFlight;
	private double health = 20;
	private int foodLevel = 20;
	private Location location;

	public Player(String name, Location location) {
		super(name);
		this.location = location;
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setAllowFlight(boolean flight) {
		allowFlight = flight;
	}

	public double getMaxHealth() {
		return 20;
	}

	public double getHealth() {
		return health;
	}

	/**
	 * No range check here, unlike Bukkit, which throws IllegalArgumentException outside zero to
	 * maximum health.
	 */
	public void setHealth(double health) {
		this.health = health;
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int value) {
		foodLevel = value;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}
}
