/*
 * Drives the ExtraCommands plug-in through the test Server with console lines, checking its config
 * file, the fly, heal, bc/broadcast and extrareload commands, the join and quit lines, and its
 * refusals. Each test starts a new Server on a JUnit temporary folder, so the config file exists
 * only if the test or the plug-in's enable wrote it. Messages are compared with colour codes
 * stripped.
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
		server = new Server(plugins.getRoot());
		server.load(Main.class.getClassLoader());
		for (String line : lines) {
			server.handle(line);
		}
	}

	private static List<String> received(CommandSender sender) {
		return sender.getMessages().stream().map(ChatColor::stripColor).collect(Collectors.toList());
	}

	private File config() {
		return new File(plugins.getRoot(), "ExtraCommands/config.yml");
	}

	@Test
	public void enableWritesEveryDefaultAndKeepsExistingValues() throws Exception {
		config().getParentFile().mkdirs();
		// With one key already in the file, enabling must add every missing default and leave this
		// value as written.
		Files.writeString(config().toPath(), "Reload: '&aListo'\n");
		start();
		String written = Files.readString(config().toPath());
		assertTrue(written.contains("Reload: '&aListo'"));
		assertTrue(written.contains("Bc-Err:") && written.contains("Heal-recibed:"));
		assertTrue(received(server.getConsoleSender()).contains("ExtraCommands Actived"));
		server.stop();
		assertTrue(received(server.getConsoleSender()).contains("ExtraCommands Desactived"));
	}

	@Test
	public void flyTogglesTheNamedPlayerOrTheSender() throws Exception {
		// Player names match by prefix, shortest first: "Alex" picks Alexander, the only online
		// name starting with "alex". Steve must be an operator first.
		start("op Steve", "join Steve", "join Alexander", "Steve /fly Alex");
		Player alexander = server.getPlayer("Alexander");
		assertTrue(alexander.getAllowFlight());
		assertTrue(received(server.getPlayer("Steve")).contains("[ExtraCommands] Modo de vuelo activado para Alexander"));
		assertTrue(received(alexander).contains("[ExtraCommands] Steve te ha activado el modo de vuelo"));
		assertTrue(received(server.getConsoleSender()).contains("Alexander Se ha activado el fly"));

		server.handle("Steve /fly Alexander");
		assertFalse(alexander.getAllowFlight());
		assertTrue(received(alexander).contains("[ExtraCommands] Steve te ha desactivado el modo de vuelo"));
		// With no name given, the sender toggles his own flight.
		server.handle("Steve /fly");
		assertTrue(server.getPlayer("Steve").getAllowFlight());
		// The usage line goes out only when onCommand returns false, so it must be absent.
		assertFalse(received(server.getPlayer("Steve")).contains("/fly [jugador]"));
	}

	@Test
	public void healFillsHealthAndFood() throws Exception {
		start("op Steve", "join Steve", "join Alex");
		Player alex = server.getPlayer("Alex");
		// Both are lowered first, so the heal has to restore each to 20, the player's maximum.
		alex.setHealth(3);
		alex.setFoodLevel(4);
		server.handle("Steve /heal Alex");
		assertEquals(20, alex.getHealth(), 0);
		assertEquals(20, alex.getFoodLevel());
		assertTrue(received(server.getPlayer("Steve")).contains("[ExtraCommands] Has curado a Alex."));
		assertTrue(received(alex).contains("[ExtraCommands] Has sido curado por Steve."));
	}

	@Test
	public void bcAndBroadcastSendTheWholeMessageToEveryone() throws Exception {
		start("op Steve", "join Steve", "join Alex", "Steve /bc hola a todos", "Steve /broadcast adios");
		for (CommandSender sender : List.of(server.getPlayer("Alex"), server.getConsoleSender())) {
			assertTrue(received(sender).containsAll(List.of("[Anuncio] hola a todos", "[Anuncio] adios")));
		}
		// If none of Steve's lines starts with "/", neither command got a usage reply.
		assertFalse(received(server.getPlayer("Steve")).stream().anyMatch(line -> line.startsWith("/")));
	}

	@Test
	public void extrareloadReadsTheFileAgain() throws Exception {
		start("op Steve", "join Steve");
		// Edits the file while the plug-in is running; only a reread by /extrareload can produce
		// the new text.
		Files.writeString(config().toPath(), Files.readString(config().toPath()).replace("Configuracion recargada", "Recargado"));
		server.handle("Steve /extrareload");
		assertTrue(received(server.getPlayer("Steve")).contains("[ExtraCommands] Recargado"));
		assertFalse(received(server.getPlayer("Steve")).contains("/extrareload"));
		// Unlike /fly, the reload is accepted from the console.
		server.handle("/extrareload");
		assertTrue(received(server.getConsoleSender()).contains("[ExtraCommands] Recargado"));
	}

	@Test
	public void joinAndQuitUseTheFilesMessages() throws Exception {
		start("join Steve", "join Alex", "quit Alex");
		// Steve gets the private lines only at his own join, before the broadcast join line;
		// Alex's join and quit then reach him as broadcasts.
		assertEquals(List.of("[ExtraCommands] Bienvenido Steve", "[ExtraCommands] Usa /fly, /heal y /bc",
				"[+] Steve ha entrado al servidor", "[+] Alex ha entrado al servidor", "[-] Alex ha salido del servidor"),
				received(server.getPlayer("Steve")));
	}

	@Test
	public void refusalsAndUnknownNames() throws Exception {
		// Bob is not online, so /fly Bob and /heal Bob each give the not-connected line, and /bc
		// with no text gives the prompt. Alex is not an operator, so all four of his commands are
		// refused.
		start("op Steve", "join Steve", "join Alex", "Steve /fly Bob", "Steve /heal Bob", "Steve /bc",
				"Alex /fly", "Alex /heal", "Alex /bc hola", "Alex /extrareload", "/fly");
		assertEquals(2, received(server.getPlayer("Steve")).stream().filter("[ExtraCommands] El jugador Bob no esta conectado."::equals).count());
		assertTrue(received(server.getPlayer("Steve")).contains("[ExtraCommands] Escribe un mensaje: /bc <mensaje>"));
		assertEquals(4, received(server.getPlayer("Alex")).stream().filter("[ExtraCommands] No tienes suficientes permisos"::equals).count());
		assertFalse(server.getPlayer("Alex").getAllowFlight());
		// Alex's refused /bc hola must not reach the console as an announcement.
		assertFalse(received(server.getConsoleSender()).contains("[Anuncio] hola"));
		assertTrue(received(server.getConsoleSender()).contains("[ExtraCommands] No puedes enviar comandos desde consola"));
	}
}
