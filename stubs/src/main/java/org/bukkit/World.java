// Stand-in for the Minecraft server's Bukkit API: a world with only its name, weather and time.
package org.bukkit;

public class World {

	private final String name;
	String weather = "clear";
	long time;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getWeather() {
		return weather;
	}

	public long getTime() {
		return time;
	}
}
