/*
 * Adds fly, heal, broadcast and config-reload commands to a Bukkit server, plus configurable join
 * and quit messages. On enable it merges default values into config.yml, registers itself as the
 * event listener and checks the file on disk. Each player-facing text is read from config.yml by
 * key at the moment it is sent. Its %player% placeholders are then filled in and its &-prefixed
 * color codes translated, so a reload changes messages without a restart.
 */
package com.obvatra.ultrafly;

import java.io.File;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	
	
	/**
	 * Path of config.yml inside the plugin's data folder, set by insertConfig.
	 */
	public String ruta;
	@Override
	public void onEnable() {
		config = getConfig();
		// Defaults bundled with the plugin are copied into the loaded configuration, and saving
		// writes them out, so keys missing from an existing config.yml are added while values the
		// admin changed are kept.
		config.options().copyDefaults(true);
		saveConfig();
		cfile = new File(getDataFolder(), "config.yml");
		Bukkit.getConsoleSender().sendMessage("------------------");
		Bukkit.getConsoleSender().sendMessage("ExtraCommands Actived");
		Bukkit.getConsoleSender().sendMessage("------------------");
		// Registering this instance is what makes JoinPlayer and QuitPlayer run; without it the
		// join and quit settings have no effect.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		insertConfig();
	}
	@Override
	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage("------------------");
		Bukkit.getConsoleSender().sendMessage("ExtraCommands Desactived");
		Bukkit.getConsoleSender().sendMessage("------------------");
	}
	  /**
	   * Points at the same file insertConfig checks; assigned in onEnable.
	   */
	  File cfile;
	  /**
	   * Loaded in onEnable; the command and event code calls getConfig() directly instead of this
	   * field.
	   */
	  FileConfiguration config;
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Only extrareload may come from the console, because every other branch casts the sender
		// to Player and would otherwise throw a ClassCastException.
		if(!(sender instanceof Player) && !cmd.getName().equalsIgnoreCase("extrareload")) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',"&7[&aExtraCommands&7] &c&lNo puedes enviar comandos desde consola"));
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("fly")) {
			Player p = (Player) sender;
				// These are keys into config.yml; the offline and no-argument texts reuse the Heal
				// entries.
				String actived = ("Fly-actived");
				String activedp = ("Fly-activedp");
				String Desactived = ("Fly-desactived");
				String Desactivedp = ("Fly-desactivedp");
				String Nop = ("No-perms");
				String specific = ("Heal-specific");
				String playeroff = ("Heal-player-offline");
				if (p.hasPermission("extracommands.fly")) {
					Player target;
					if ((args.length == 0) && (!(sender instanceof Player))) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(specific)));
						return true;
					} if (args.length == 0) {
						target = (Player) sender;
			        } else {
			          target = Bukkit.getServer().getPlayer(args[0]);
			          // A null result means no online player matched, reported with the name
			          // exactly as typed.
			          if (target == null) {
			            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(playeroff).replace("%player%", args[0])+"."));
			            return true;
			          }
			        }
					// Flight is toggled. In these messages %player% is the sender and
					// %player-target% the affected player, and both receive one, so a player
					// toggling themselves gets two messages.
					if (target.getAllowFlight()) {
						target.setAllowFlight(false);
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(Desactivedp).replace("%player%", p.getName()).replace("%player-target%", target.getName())));
				        target.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(Desactived).replace("%player%", p.getName()).replace("%player-target%", target.getName())));
				        Bukkit.getConsoleSender().sendMessage(target.getName()+ " Se ha desactivado el fly");
				    } else if (!target.getAllowFlight()) {
				      target.setAllowFlight(true);
				      p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(activedp).replace("%player%", p.getName()).replace("%player-target%", target.getName())));
				      target.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(actived).replace("%player%", p.getName()).replace("%player-target%", target.getName())));
				      Bukkit.getConsoleSender().sendMessage(target.getName()+ " Se ha activado el fly");
				    }
					return true;
				}else {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(Nop).replace("%player%", p.getName())));
				}
		}else if(cmd.getName().equalsIgnoreCase("extrareload")) {
			// the console may also reload, so the sender is not cast to Player
			CommandSender p = sender;
			String Reload = "Reload";
			// The permission is checked only when no arguments are given; with any argument
			// nothing is sent and false is returned, so Bukkit shows the usage text.
			if (args.length == 0) {
				if (p.hasPermission("extracommands.reload")) {
						// Every message is fetched through getConfig() at send time, so edits
						// picked up here take effect at once, including the Reload text sent next.
						reloadConfig();
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(Reload).replace("%player%", p.getName())));
						return true;
				}else {
					String Nop = ("No-perms");
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(Nop).replace("%player%", p.getName())));
				}
			}
		}else if(cmd.getName().equalsIgnoreCase("heal")) {
			Player p = (Player) sender;
			String specific = ("Heal-specific");
			String playeroff = ("Heal-player-offline");
			String playesender = ("Heal-sender");
			String Nop = ("No-perms");
			String herecibed = ("Heal-recibed");
			if (p.hasPermission("extracommands.heal")) {
				Player target;
				if ((args.length == 0) && (!(sender instanceof Player))) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(specific)));
					return true;
				} if (args.length == 0) {
					target = (Player) sender;
		        } else {
		          target = Bukkit.getServer().getPlayer(args[0]);
		          if (target == null) {
		            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(playeroff).replace("%player%", args[0])+"."));
		            return true;
		          }
		        }
				// Health is set to the target's maximum and food to 20, a full hunger bar;
				// saturation is not touched.
				target.setHealth(target.getMaxHealth());
		        target.setFoodLevel(20);
				// %player% means the target in the sender's text but the sender in the target's
				// text; the appended &e. becomes a yellow period after translation.
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(playesender).replace("%player%", target.getName())+"&e."));
				target.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(herecibed).replace("%player%", sender.getName())+"&e."));
				return true;
			}else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(Nop).replace("%player%", p.getName())));
			}
		}else if((cmd.getName().equalsIgnoreCase("bc")) || (cmd.getName().equalsIgnoreCase("broadcast"))){
			String mensaje = "";
			String br = "Broadcast";
			String err = "Bc-Err";
			String Nop = ("No-perms");
			Player p = (Player) sender;
			if(p.hasPermission("extracommands.broadcast")) {
				if(args.length == 0) {
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(err).replace("%player%", p.getName())));
					}else {
						// Every argument is broadcast, joined with single spaces. It is appended
						// directly after the configured Broadcast prefix.
						mensaje = String.join(" ", args);
						// For example, /bc hello all becomes the Broadcast prefix followed
						// directly by hello all, so any space between them must come from the
						// configured prefix.
						Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(br).replace("%player%", p.getName()) + mensaje));
						return true;
					}
				}else {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(Nop).replace("%player%", p.getName())));
				}
		}
		
		// Bukkit shows the command's usage text when false is returned. The early exits and each
		// successful command return true.
		return false;
	}
	
	@EventHandler
	public void JoinPlayer(PlayerJoinEvent e) {
		String AllowJoin = "Join-Message";
		// Only the exact text true enables the custom join message; any other value leaves the
		// server's default join message.
		if(getConfig().getString(AllowJoin).equals("true")) {
		Player p = e.getPlayer();
		String join = ("Join");
		e.setJoinMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(join).replace("%player%", p.getName())));
		}
		String AllowPrivateMessage = "Private-Join-Message";
		if(getConfig().getString(AllowPrivateMessage).equals("true")) {
		String messages = "Messages";
		// Each line of Messages is sent privately to the joining player in list order; a missing
		// list gives an empty list, so nothing is sent.
		List<String> mensajes = getConfig().getStringList(messages);
		for (int i = 0; i < mensajes.size(); i++) {
			Player p = e.getPlayer();
			String text = mensajes.get(i);
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', text.replace("%player%", p.getName())));
		}
		}
	}
	@EventHandler
	public void QuitPlayer(PlayerQuitEvent e) {
		String AllowLeave = "Leave-Message";
		// As with joins, only the exact text true replaces the default quit message.
		if(getConfig().getString(AllowLeave).equals("true")) {
		Player p = e.getPlayer();
		String leave = ("Leave");
		e.setQuitMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(leave).replace("%player%", p.getName())));
		}
	}
	
	/**
	 * Logs the load, records the config path in ruta and writes the bundled default config.yml
	 * only when no file exists yet.
	 */
	public void insertConfig() {
		Bukkit.getConsoleSender().sendMessage("Archivo config.yml cargado");
		
			File config = new File(getDataFolder(), "config.yml");
			ruta = config.getPath();
			if (!config.exists()) {
				Bukkit.getConsoleSender().sendMessage("Archivo config.yml creado");
				getConfig().options().copyDefaults(true);
				saveDefaultConfig();
			}
	}
}
