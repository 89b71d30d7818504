// Stand-in for the Minecraft server: it loads each plug-in jar in plugins/, enables it, and takes lines typed at its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private final File pluginsFolder;
	private final CommandSender console = new CommandSender("CONSOLE");
	private final Set<String> ops = new HashSet<>(Set.of(console.getName()));
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.server = this;
	}

	/** Starts in the working folder, enables each jar in plugins/, then reads the console until stop. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.handle(line);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}

	/** Makes the plug-in that the loader's plugin.yml names, registers its commands and enables it. */
	public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
		String main = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")).getMain();
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getConstructor().newInstance();
		plugin.getDescription().getCommands().forEach((name, settings) -> {
			Command command = new Command(name, (String) settings.get("usage"), plugin);
			commands.put(name.toLowerCase(), command);
			for (Object alias : (List<?>) settings.getOrDefault("aliases", List.of())) {
				commands.put(alias.toString().toLowerCase(), command);
			}
		});
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		plugins.forEach(JavaPlugin::onDisable);
	}

	/**
	 * One console line: "join NAME", "quit NAME", "op NAME", "NAME /CMD ARGS" (a player types a
	 * command) or "/CMD ARGS" (the console types it).
	 */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+", 2);
		if (words[0].startsWith("/")) {
			dispatchCommand(console, line.trim().substring(1));
		} else if (words[0].equals("join")) {
			Player player = new Player(words[1], new Location(world, 0, 64, 0, 0, 0));
			players.put(words[1], player);
			announce(new PlayerJoinEvent(player, words[1] + " joined the game"));
		} else if (words[0].equals("quit") && players.containsKey(words[1])) {
			announce(new PlayerQuitEvent(players.remove(words[1]), words[1] + " left the game"));
		} else if (words[0].equals("op")) {
			ops.add(words[1]);
			console.sendMessage("Made " + words[1] + " a server operator");
		} else if (players.containsKey(words[0]) && words.length == 2 && words[1].startsWith("/")) {
			dispatchCommand(players.get(words[0]), words[1].substring(1));
		} else {
			console.sendMessage("Unknown console line: " + line);
		}
	}

	private void announce(PlayerEvent event) {
		pluginManager.callEvent(event);
		if (event.getMessage() != null) {
			broadcastMessage(event.getMessage());
		}
	}

	/** Runs a plug-in command, or an operator's vanilla weather or time command. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		Command command = commands.get(words[0].toLowerCase());
		if (command != null) {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} else if (sender.isOp() && line.matches("weather (clear|rain|thunder)")) {
			world.weather = words[1];
			sender.sendMessage("Set the weather to " + words[1]);
		} else if (sender.isOp() && line.matches("time set (day|night)")) {
			world.time = words[2].equals("day") ? 1000 : 13000;
			sender.sendMessage("Set the time to " + world.time);
		} else {
			sender.sendMessage("Unknown command: " + words[0]);
			return false;
		}
		return true;
	}

	public File getPluginsFolder() {
		return pluginsFolder;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** The online player of that name, else the one whose name begins with it and is shortest. */
	public Player getPlayer(String name) {
		Player found = null;
		for (Player player : players.values()) {
			if (player.getName().toLowerCase().startsWith(name.toLowerCase())
					&& (found == null || player.getName().length() < found.getName().length())) {
				found = player;
			}
		}
		return found;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	/** Sends the message to every online player and to the console. */
	public void broadcastMessage(String message) {
		players.values().forEach(player -> player.sendMessage(message));
		console.sendMessage(message);
	}
}
