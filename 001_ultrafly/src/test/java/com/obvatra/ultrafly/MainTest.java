/*
 * Drives the UltraFly plug-in through the test Server with console lines such as "op Steve", "join
 * Steve", "Steve /fly" or "/fly", then compares what each sender received with colour codes
 * stripped. Every test builds a new Server on a JUnit temporary folder, so config.yml is absent
 * unless a test writes it before start. A player must be made an operator before a command, since
 * operators hold every permission and others none.
 */
package com.obvatra.ultrafly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	private Server server;

	/** Starts the stand-in server on the temporary plugins folder with this module's plug-in, as the start does. */
	private void start(String... lines) throws Exception {
		// The constructor also points the static Bukkit.server at this instance, and a restart on
		// the same folder starts with a console holding no old messages.
		server = new Server(plugins.getRoot());
		// Reads plugin.yml through this loader, builds the main class it names, registers its
		// commands and aliases, and calls onEnable.
		server.load(Main.class.getClassLoader());
		for (String line : lines) {
			server.handle(line);
		}
	}

	private static List<String> received(CommandSender sender) {
		return sender.getMessages().stream().map(ChatColor::stripColor).collect(Collectors.toList());
	}

	private List<String> console() {
		return received(server.getConsoleSender());
	}

	@Test
	public void enableCreatesConfigOnceAndDisableIsAnnounced() throws Exception {
		start();
		File config = new File(plugins.getRoot(), "UltraFly/config.yml");
		assertTrue(console().containsAll(List.of("UltraFly Activado", "Archivo config.yml creado")));
		assertTrue(Files.readString(config.toPath()).contains("Private-Join-Message: true"));
		server.stop();
		// The disable line is expected second to last, with exactly one more console line after
		// it.
		assertEquals("UltraFly Desactivado", console().get(console().size() - 2));

		Files.writeString(config.toPath(), "Join-Message: false\n");
		start();
		// The plug-in must keep an existing file as written: no creation message and the same
		// single line.
		assertFalse(console().contains("Archivo config.yml creado"));
		assertEquals("Join-Message: false\n", Files.readString(config.toPath()));
	}

	@Test
	public void flyTurnsAnOperatorsFlightOnThenOff() throws Exception {
		start("op Steve", "join Steve", "Steve /fly");
		Player steve = server.getPlayer("Steve");
		assertTrue(steve.getAllowFlight());
		assertTrue(received(steve).contains("[UltraFly] Modo de vuelo activado"));
		assertTrue(console().contains("Steve Se ha activado el fly"));

		server.handle("Steve /fly");
		assertFalse(steve.getAllowFlight());
		assertTrue(received(steve).contains("[UltraFly] Modo de vuelo desactivado"));
		assertTrue(console().contains("Steve Se ha desactivado el fly"));
		// Command.execute sends the usage line only when onCommand returns false, so its absence
		// means the command reported success.
		assertFalse(received(steve).contains("/fly"));
	}

	@Test
	public void flyIsRefusedWithoutPermissionAndFromTheConsole() throws Exception {
		start("join Alex", "Alex /fly", "/fly");
		Player alex = server.getPlayer("Alex");
		assertFalse(alex.getAllowFlight());
		assertTrue(received(alex).contains("[UltraFly] No tienes suficientes permisos"));
		assertTrue(console().contains("No puedes enviar comandos desde consola"));
	}

	@Test
	public void joinShowsTheJoinMessageToAllAndThePrivateLinesToTheNewcomer() throws Exception {
		start("join Steve", "join Alex");
		Player steve = server.getPlayer("Steve");
		Player alex = server.getPlayer("Alex");
		// The order matters: the newcomer gets the private lines while listeners run, and then the
		// join message that the Server broadcasts after the event.
		assertEquals(List.of("[UltraFly] Bienvenido Alex", "[UltraFly] Usa /fly para volar", "[+] Alex ha entrado al servidor"),
				received(alex));
		assertTrue(received(steve).contains("[+] Alex ha entrado al servidor"));
		assertFalse(received(steve).contains("[UltraFly] Bienvenido Alex"));
		assertTrue(console().contains("[+] Alex ha entrado al servidor"));
	}

	@Test
	public void quitShowsTheLeaveMessageToThoseLeft() throws Exception {
		start("join Steve", "join Alex", "quit Steve");
		// The Server removes Steve before broadcasting, so only Alex and the console get the leave
		// line.
		assertTrue(received(server.getPlayer("Alex")).contains("[-] Steve ha salido del servidor"));
		assertTrue(console().contains("[-] Steve ha salido del servidor"));
	}

	@Test
	public void switchedOffMessagesLeaveTheServerDefaults() throws Exception {
		File config = new File(plugins.getRoot(), "UltraFly/config.yml");
		config.getParentFile().mkdirs();
		Files.writeString(config.toPath(), "Join-Message: false\nPrivate-Join-Message: false\nLeave-Message: false\n");
		start("join Steve", "join Alex", "quit Alex");
		// With all three switches off, the Server's default lines go out unchanged; Steve sees his
		// own join because he is added before the broadcast.
		assertEquals(List.of("Steve joined the game", "Alex joined the game", "Alex left the game"),
				received(server.getPlayer("Steve")));
	}
}
