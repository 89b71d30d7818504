/*
 * A Bukkit plugin that lets a permitted player switch their own flight on and off with the fly
 * command, and uses config.yml switches to replace the server's join and quit broadcasts and send
 * private lines to each player who joins. On enable it registers itself as the event listener and
 * writes the bundled default config if none exists on disk, and the event handlers then read that
 * config on every event.
 */
package com.obvatra.ultrafly;

import java.io.File;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Set by insertConfig to the path of config.yml in the plugin's data folder.
	 */
	public String ruta;

	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage("------------------");
		Bukkit.getConsoleSender().sendMessage("UltraFly Activado");
		Bukkit.getConsoleSender().sendMessage("------------------");

		// Registering this object is what makes JoinPlayer and QuitPlayer receive events.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		insertConfig();
	}

	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage("------------------");
		Bukkit.getConsoleSender().sendMessage("UltraFly Desactivado");
		Bukkit.getConsoleSender().sendMessage("------------------");
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// Console senders get true, so Bukkit prints no usage text for them.
		if (!(sender instanceof Player)) {
			Bukkit.getConsoleSender().sendMessage("No puedes enviar comandos desde consola");
			return true;
		}
		if (cmd.getName().equalsIgnoreCase("fly")) {

			Player p = (Player) sender;

			// Only a bare /fly is handled; any argument falls through to return false, which makes
			// Bukkit show the command's usage.
			if (args.length == 0) {

				if (p.hasPermission("ultrafly.fly")) {

					// Flips the current flight allowance, so each call undoes the previous one.
					if (p.getAllowFlight()) {
						p.setAllowFlight(false);
						p.sendMessage(ChatColor.translateAlternateColorCodes('&',
								"&7[&aUltraFly&7] &eModo de vuelo &cdesactivado"));
						Bukkit.getConsoleSender().sendMessage(p.getName() + " Se ha desactivado el fly");
					} else if (!p.getAllowFlight()) {
						p.setAllowFlight(true);
						p.sendMessage(ChatColor.translateAlternateColorCodes('&',
								"&7[&aUltraFly&7] &eModo de vuelo &aactivado"));
						Bukkit.getConsoleSender().sendMessage(p.getName() + " Se ha activado el fly");
					}
					return true;

				} else {
					// The denial also falls through to return false, so the usage text follows
					// this message.
					p.sendMessage(ChatColor.translateAlternateColorCodes('&',
							"&7[&aUltraFly&7] &cNo tienes suficientes permisos"));
				}
			}

		}
		return false;

	}

	@EventHandler
	public void JoinPlayer(PlayerJoinEvent e) {

		String AllowJoin = "Join-Message";
		// The switch is on only when the stored text equals "true" exactly; any other value keeps
		// the server's default join message.
		if (getConfig().getString(AllowJoin).equals("true")) {
			Player p = e.getPlayer();
			String join = "Join";
			// %player% is replaced before & codes are translated, so "&e%player% joined" for Steve
			// becomes a yellow "Steve joined".
			e.setJoinMessage(
					ChatColor.translateAlternateColorCodes('&', getConfig().getString(join).replace("%player%", p.getName())));
		}

		String AllowPrivateMessage = "Private-Join-Message";
		if (getConfig().getString(AllowPrivateMessage).equals("true")) {

			String messages = "Messages";
			// Each list entry is sent as its own line, in order; an empty list sends nothing.
			List<String> mensajes = getConfig().getStringList(messages);
			for (int i = 0; i < mensajes.size(); i++) {
				Player player = e.getPlayer();
				String text = mensajes.get(i);
				player.sendMessage(
						ChatColor.translateAlternateColorCodes('&', text.replace("%player%", player.getName())));
			}

		}
	}

	@EventHandler
	public void QuitPlayer(PlayerQuitEvent e) {

		String AllowLeave = "Leave-Message";
		// Uses the same exact "true" rule as the join switches.
		if (getConfig().getString(AllowLeave).equals("true")) {
			// En caso que se diga que si
			Player p = e.getPlayer();
			String leave = "Leave";
			e.setQuitMessage(
					ChatColor.translateAlternateColorCodes('&', getConfig().getString(leave).replace("%player%", p.getName())));
		}

	}

	public void insertConfig() {
		Bukkit.getConsoleSender().sendMessage("Archivo config.yml cargado");
		File config = new File(this.getDataFolder(), "config.yml");
		ruta = config.getPath();
		// Defaults are written only when the file is absent, so an edited config is never
		// overwritten.
		if (!config.exists()) {
			Bukkit.getConsoleSender().sendMessage("Archivo config.yml creado");
			getConfig().options().copyDefaults(true);
			saveDefaultConfig();

		}

	}
}
