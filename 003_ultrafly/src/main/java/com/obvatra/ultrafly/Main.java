/*
 * Implements a Bukkit plugin that answers player commands, rewrites join and quit messages and
 * checks a configured URL for a newer version. onEnable loads and saves the config, registers this
 * class as its own event listener and then runs the update check. The check's result lands in
 * latestversion, which is read again whenever an operator joins. Every reply text is looked up in
 * the config by key, has %player% (and for fly %player-target%) replaced, and has its & colour
 * codes translated. setspawn writes the spawn coordinates into the same config, and spawn reads
 * them back.
 */
package com.obvatra.ultrafly;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Read once when the instance is built; version is the string compared against latestversion,
	 * and nombre prefixes the update-check error line.
	 */
	PluginDescriptionFile pdffile = this.getDescription();
	public String version = pdffile.getVersion();
	public String nombre = pdffile.getName();
	/**
	 * Set by insertConfig to the path of config.yml in the plugin's data folder.
	 */
	public String ruta;
	FileConfiguration config;
	File cfile;
	public String getVersion() {
		return version;
	}

	public void onEnable() {
		// copyDefaults plus saveConfig writes any keys that are in the bundled defaults but absent
		// from the file, so later getString lookups of message keys find a value.
		config = this.getConfig();
		config.options().copyDefaults(true);
		saveConfig();
		cfile = new File(getDataFolder(), "config.yml");
		Bukkit.getConsoleSender().sendMessage("------------------");
		Bukkit.getConsoleSender().sendMessage("ExtraCommands Actived");
		Bukkit.getConsoleSender().sendMessage("------------------");
		// Registering this instance makes Bukkit deliver PlayerJoinEvent and PlayerQuitEvent to
		// JoinPlayer and QuitPlayer.
		getServer().getPluginManager().registerEvents(this, this);
		insertConfig();
		// Runs last because it reads Config.Check-for-Updates and Config.Update-URL from the
		// loaded config; it blocks the enable until the request ends or its timeouts pass.
		updateChecker();
	}
	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage("------------------");
		Bukkit.getConsoleSender().sendMessage("ExtraCommands Desactived");
		Bukkit.getConsoleSender().sendMessage("------------------");
	}
	/**
	 * Dispatches on the command name, compared ignoring case. A handled branch returns true. A
	 * branch that only sends the No-perms text, an extrareload with arguments and any unknown name
	 * fall through to return false, which Bukkit answers with the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console senders are rejected up front, so every later (Player) cast in the branches
		// holds.
		if(!(sender instanceof Player)) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&aExtraCommands&7] &c&lNo puedes enviar comandos desde consola"));
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("fly")) {
			Player p = (Player) sender;
			String actived = "Fly-actived";
			String activedp = "Fly-activedp";
			String Desactived = "Fly-desactived";
			String Desactivedp = "Fly-desactivedp";
			String Nop = "No-perms";
			String specific = "Heal-specific";
			String playeroff = "Heal-player-offline";
			if (p.hasPermission("extracommands.fly")) {
				if (args.length == 0 && !(sender instanceof Player)) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString(specific)));
					return true;
				}
				// With no argument the sender toggles its own flight; otherwise args[0] is looked
				// up among online players, and a missing name gets the Heal-player-offline text
				// with a trailing period.
				Player target;
				if(args.length == 0) {
					target = (Player) sender;
				} else {
					target = Bukkit.getServer().getPlayer(args[0]);
			        if(target == null) {
			            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(playeroff).replace("%player%", args[0])) + "."));
			            return true;
			        }
				}
				// Toggles allowFlight. The sender gets the ...p variant and the target the plain
				// one, so a player toggling himself receives both lines. Example: /fly <name> on a
				// player who may fly turns it off and sends Fly-desactivedp to the sender and
				// Fly-desactived to that player.
				if(target.getAllowFlight()) {
					target.setAllowFlight(false);
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Desactivedp).replace("%player%", p.getName())).replace("%player-target%", target.getName())));
					target.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Desactived).replace("%player%", p.getName())).replace("%player-target%", target.getName())));
					Bukkit.getConsoleSender().sendMessage(target.getName()+" Se ha desactivado el fly");
				} else if(!target.getAllowFlight()){
					target.setAllowFlight(true);
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(activedp).replace("%player%", p.getName())).replace("%player-target%", target.getName())));
					target.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(actived).replace("%player%", p.getName())).replace("%player-target%", target.getName())));
					Bukkit.getConsoleSender().sendMessage(target.getName()+" Se ha activado el fly");
				}
				return true;
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Nop)).replace("%player%", p.getName())));
			}
		} else if(cmd.getName().equalsIgnoreCase("extrareload")) {
			Player p = (Player) sender;
			String Reload = "Reload";
			// reloadConfig rereads config.yml from disk, so edited messages and flags apply
			// without a restart; it only runs when no arguments are given.
			if(args.length == 0) {
				if (p.hasPermission("extracommands.reload")) {
					this.reloadConfig();
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Reload)).replace("%player%", p.getName())));
					return true;
				}else {
					String Nop = "No-perms";
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Nop)).replace("%player%", p.getName())));
				}
			}
		} else if(cmd.getName().equalsIgnoreCase("heal")) {
			Player p = (Player) sender;
			String specific = "Heal-specific";
			String playeroff = "Heal-player-offline";
			String playesender = "Heal-sender";
			String Nop = "No-perms";
			String herecibed = "Heal-recibed";
			if (p.hasPermission("extracommands.heal")) {
				if (args.length == 0 && !(sender instanceof Player)) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString(specific)));
					return true;
				}
				// The target is resolved the same way as for fly.
				Player target;
				if(args.length == 0) {
					target = (Player) sender;
				} else {
					target = Bukkit.getServer().getPlayer(args[0]);
			        if(target == null) {
			            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(playeroff).replace("%player%", args[0])) + "."));
			            return true;
			        }
				}
				// Restores health to the target's maximum and sets food to 20, the full hunger
				// bar. The sender's text names the target and the target's text names the sender,
				// both ending in a yellow period.
				target.setHealth(target.getMaxHealth());
				target.setFoodLevel(20);
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(playesender).replace("%player%", target.getName()))+"&e."));
				target.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(herecibed).replace("%player%", sender.getName()))+"&e."));
				return true;
			}else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Nop)).replace("%player%", p.getName())));
			}
		} else if(cmd.getName().equalsIgnoreCase("bc") || cmd.getName().equalsIgnoreCase("broadcast")) {
			String br = "Broadcast";
			String err = "Bc-Err";
			String Nop = "No-perms";
			Player p = (Player) sender;
			if (p.hasPermission("extracommands.broadcast")) {
				if(args.length == 0) {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(err)).replace("%player%", p.getName())));
				} else {
					String message = "";
					for(String part: args) {
						if(message != "") {
							message = message+" ";
						}
						message = message+part;
					}
					// Colour codes are translated over the prefix and the message together, so &
					// codes typed by the player also colour the broadcast.
					Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(br).replace("%player%", p.getName()))+message));
					return true;
				}
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Nop)).replace("%player%", p.getName())));
			}
		} else if(cmd.getName().equalsIgnoreCase("sun")) {
			Player p = (Player) sender;
			String Nop = "No-perms";
			if (p.hasPermission("extracommands.time.sun")) {
				String sun = "Sun";
				// The vanilla weather command is dispatched as the console sender, so
				// extracommands.time.sun is the only permission checked for the player.
				Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(),"weather clear");
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(sun)).replace("%player%", p.getName())));
				return true;

			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Nop)).replace("%player%", p.getName())));
			}
		} else if(cmd.getName().equalsIgnoreCase("storm")) {
			Player p = (Player) sender;
			String Nop = "No-perms";
			if (p.hasPermission("extracommands.time.storm")) {
				String storm = "Storm";
				Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(),"weather thunder");
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(storm)).replace("%player%", p.getName())));
				return true;

			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Nop)).replace("%player%", p.getName())));
			}
		} else if(cmd.getName().equalsIgnoreCase("rain")) {
			Player p = (Player) sender;
			String Nop = "No-perms";
			if (p.hasPermission("extracommands.time.rain")) {
				String rain = "Rain";
				Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(),"weather rain");
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(rain)).replace("%player%", p.getName())));
				return true;

			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Nop)).replace("%player%", p.getName())));
			}
		} else if(cmd.getName().equalsIgnoreCase("setspawn")) {
			Player p = (Player) sender;
			String Nop = "No-perms";
			String set = "Set-spawn-successfully";
			if (p.hasPermission("extracommands.setspawn")) {
				// Stores the sender's full location, including yaw and pitch, under
				// Config.Spawn.*. saveConfig writes it to config.yml so it survives restarts, and
				// the spawn branch reads it back.
				Location l = p.getLocation();
				double x = l.getX();
				double y = l.getY();
				double z = l.getZ();
				String world = l.getWorld().getName();
				float yaw = l.getYaw();
				float pitch = l.getPitch();
				FileConfiguration config = this.getConfig();
				config.set("Config.Spawn.x", x);
				config.set("Config.Spawn.y", y);
				config.set("Config.Spawn.z", z);
				config.set("Config.Spawn.world", world);
				config.set("Config.Spawn.yaw", yaw);
				config.set("Config.Spawn.pitch", pitch);
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(set)).replace("%player%", p.getName())));
				saveConfig();
				return true;
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Nop)).replace("%player%", p.getName())));
			}
		} else if(cmd.getName().equalsIgnoreCase("Spawn")) {
			Player jugador = (Player) sender;
			String set = "Spawn-Command";
			String NoSpawn = "No-Spawn";
			FileConfiguration config = this.getConfig();
			// Config.Spawn.x alone decides whether a spawn was set; the other five keys are
			// expected alongside it, since setspawn writes all six together.
			if(config.contains("Config.Spawn.x")) {
			// Values are read as strings and parsed, so a coordinate saved as 12.5 comes back as
			// the double 12.5.
			Double x = Double.valueOf(config.getString("Config.Spawn.x"));
			Double y = Double.valueOf(config.getString("Config.Spawn.y"));
			Double z = Double.valueOf(config.getString("Config.Spawn.z"));
			float yaw = Float.valueOf(config.getString("Config.Spawn.yaw"));
			float pitch = Float.valueOf(config.getString("Config.Spawn.pitch"));
			World world = this.getServer().getWorld((config.getString("Config.Spawn.world")));
			Location l = new Location(world, x, y, z, yaw, pitch);
			jugador.teleport(l);
			jugador.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(set)).replace("%player%", jugador.getName())));
			return true;
			}else {
				jugador.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(NoSpawn)).replace("%player%", jugador.getName())));
				return true;
			}
		} else if(cmd.getName().equalsIgnoreCase("day")) {
			Player p = (Player) sender;
			String Nop = "No-perms";
			if (p.hasPermission("extracommands.hour.day")) {
				String day = "Day";
			// Dispatched as the console in the same way as the weather commands.
			Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(),"time set day");
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(day)).replace("%player%", p.getName())));
			return true;
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Nop)).replace("%player%", p.getName())));
			}
		} else if(cmd.getName().equalsIgnoreCase("night")) {
			Player p = (Player) sender;
			String Nop = "No-perms";
			if (p.hasPermission("extracommands.hour.night")) {
				String night = "Night";
				Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(),"time set night");
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(night)).replace("%player%", p.getName())));
				return true;
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(Nop)).replace("%player%", p.getName())));
			}
		}
		return false;
	}
	/**
	 * Filled by updateChecker during onEnable; it stays null until a response line is read.
	 */
	public String latestversion;
	public String getLatestVersion() {
		return latestversion;
	}
	/**
	 * Applies up to three independent join actions. It replaces the public join message, sends the
	 * Messages list privately to the joining player in order, and shows an update notice to
	 * operators.
	 */
	@EventHandler
	public void JoinPlayer(PlayerJoinEvent e) {
		String AllowJoin = "Config.Join-Message";
		// Each flag is compared as text to "true"; any other value turns that feature off.
		if(getConfig().getString(AllowJoin).equals("true")) {
			Player p = e.getPlayer();
			String join = "Join";
			e.setJoinMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(join)).replace("%player%", p.getName())));
		}
		String AllowPrivateMessage = "Config.Private-Join-Message";
		if(getConfig().getString(AllowPrivateMessage).equals("true")) {
			String messages = "Messages";
			List<String> mensajes = getConfig().getStringList(messages);
			// Each entry of the Messages list is sent as its own line with %player% replaced; an
			// empty list sends nothing.
			for(int i = 0; i<mensajes.size(); i++) {
				Player p = e.getPlayer();
				String text = mensajes.get(i);
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', text.replace("%player%", p.getName())));
			}
		}
		// The notice goes only to operators. It also requires that a version was fetched, that it
		// differs from the installed one and that the check is still enabled in config.
		Player p = e.getPlayer();
		String Check = "Config.Check-for-Updates";
		// latestversion stays null when the update check failed
		if(p.isOp() && getLatestVersion() != null && !getVersion().equals(getLatestVersion()) && getConfig().getString(Check).equals("true")) {
			p.sendMessage(ChatColor.RED+ "Oye "+ChatColor.YELLOW+p.getName()+ChatColor.RED+", Hay actualizaciones disponibles, Descargalas ahora en: "+ChatColor.WHITE+"https://www.spigotmc.org/resources/86490/");
		}
	}
	/**
	 * Replaces the quit message with the Leave text only when Config.Leave-Message is "true";
	 * otherwise Bukkit's default quit message stays.
	 */
	@EventHandler
	public void QuitPlayer(PlayerQuitEvent e) {
		String AllowLeave = "Config.Leave-Message";
		if(getConfig().getString(AllowLeave).equals("true")) {
			Player p = e.getPlayer();
			String leave = "Leave";
			e.setQuitMessage(ChatColor.translateAlternateColorCodes('&', (this.getConfig().getString(leave)).replace("%player%", p.getName())));
			return;
		}
	}
	/**
	 * Logs loading and records the config path in ruta. If config.yml is absent from the data
	 * folder, it copies the defaults and saves to create the file.
	 */
	public void insertConfig() {
		Bukkit.getConsoleSender().sendMessage("Archivo config.yml cargado");
		File config = new File(getDataFolder(), "config.yml");
		ruta = config.getPath();
		if(!config.exists()) {
			Bukkit.getConsoleSender().sendMessage("Archivo config.yml creado");
			this.getConfig().options().copyDefaults(true);
			saveConfig();
		}
	}
	/**
	 * Reads the first line of the response from Config.Update-URL into latestversion and logs a
	 * console notice when it differs from the installed version.
	 */
	public void updateChecker() {
		String Check = "Config.Check-for-Updates";
		String Url = "Config.Update-URL";
		if(getConfig().getString(Check).equals("true")) {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(getConfig().getString(Url)).openConnection();

				// 1250 ms for both connecting and reading; a timeout raises an IOException, which
				// is handled below.
				int timeout = 1250;
				con.setConnectTimeout(timeout);
				con.setReadTimeout(timeout);

				// Only the first line is taken; try-with-resources closes the reader and its
				// stream.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
					latestversion = in.readLine();
				}

				// A first response line longer than 7 characters is never announced here, but it
				// is still kept in latestversion and compared on join. An empty answer leaves it null.
				if (latestversion != null && latestversion.length() <= 7) {
					if(!version.equals(latestversion)) {
						Bukkit.getConsoleSender().sendMessage(ChatColor.RED+"Hay una nueva version disponible "+ChatColor.YELLOW+"("+ChatColor.GRAY+latestversion+ChatColor.YELLOW+")");
						Bukkit.getConsoleSender().sendMessage(ChatColor.RED+"Puedes descargarla en: "+ChatColor.WHITE+"https://www.spigotmc.org/resources/"+"extracommands"+"."+86490+"/");

					}
				}
			} catch (IOException ex) {
				// Any network or URL failure ends up here and leaves latestversion as it was, so
				// the join notice stays silent while it is still null.
				Bukkit.getConsoleSender().sendMessage(nombre+ChatColor.RED+"Error mientras se checkeaba una actualizacion");
			}
		}
	}
}
