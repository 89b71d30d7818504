/*
 * Drives the ExtraCommands plug-in through the test Server and a local HTTP server, checking its
 * nested Config section, the update check, fly and heal by name, coloured broadcasts, the weather,
 * time and spawn commands, and refusals. Each start makes a new Server on the same JUnit temporary
 * folder, so files persist across restarts within a test while the console's messages begin empty.
 */
package com.obvatra.ultrafly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpServer;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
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

	private List<String> received(String name) {
		// The console sender is named CONSOLE. Any other name goes through getPlayer, which picks
		// the shortest online name with that prefix, or null if none matches.
		return received(name.equals("CONSOLE") ? server.getConsoleSender() : server.getPlayer(name));
	}

	private File config() {
		return new File(plugins.getRoot(), "ExtraCommands/config.yml");
	}

	private void writeConfig(String text) throws Exception {
		// The plug-in's folder does not exist before the first start, so it is created for the
		// file.
		config().getParentFile().mkdirs();
		Files.writeString(config().toPath(), text);
	}

	@Test
	public void enableWritesEveryDefaultAndKeepsExistingValues() throws Exception {
		// Only one key sits inside the nested section, so enabling must keep it and fill its
		// siblings, such as Join-Message: true, from the defaults.
		writeConfig("Config:\n  Leave-Message: false\n");
		start();
		String written = Files.readString(config().toPath());
		assertTrue(written.contains("Leave-Message: false") && written.contains("Join-Message: true"));
		assertTrue(written.contains("Update-URL:") && written.contains("No-Spawn:"));
		assertTrue(received("CONSOLE").contains("ExtraCommands Actived"));
		server.stop();
		assertTrue(received("CONSOLE").contains("ExtraCommands Desactived"));
	}

	@Test
	public void updateCheckReadsTheConfiguredAddress() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back below to build the address.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/version", exchange -> {
			requests.incrementAndGet();
			byte[] body = "9.9\n".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		String address = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			writeConfig("Config:\n  Check-for-Updates: true\n  Update-URL: " + address + "/version\n");
			// Steve, an operator, is told about the update when he joins; Alex, who is not an
			// operator, is not told.
			start("op Steve", "join Steve", "join Alex");
			assertTrue(received("CONSOLE").contains("Hay una nueva version disponible (9.9)"));
			assertTrue(received("Steve").stream().anyMatch(line -> line.startsWith("Oye Steve, Hay actualizaciones")));
			assertFalse(received("Alex").stream().anyMatch(line -> line.startsWith("Oye")));

			// No context handles /missing, so the HTTP server answers 404 and the handler never
			// counts the request; the plug-in must log an error and tell no player.
			writeConfig("Config:\n  Check-for-Updates: true\n  Update-URL: " + address + "/missing\n");
			start("op Steve", "join Steve");
			assertTrue(received("CONSOLE").contains("ExtraCommandsError mientras se checkeaba una actualizacion"));
			assertFalse(received("Steve").stream().anyMatch(line -> line.startsWith("Oye")));

			writeConfig("Config:\n  Check-for-Updates: false\n  Update-URL: " + address + "/version\n");
			start();
			// Trace: the first start counts one request and the /missing start counts none. The
			// switched-off start must make none either, so the total stays 1.
			assertEquals(1, requests.get());
		} finally {
			// Runs even when an assertion fails, so the port is released.
			http.stop(0);
		}
	}

	@Test
	public void flyAndHealReachTheNamedPlayer() throws Exception {
		start("op Steve", "join Steve", "join Alexander", "Steve /fly Alex");
		Player alexander = server.getPlayer("Alexander");
		assertTrue(alexander.getAllowFlight());
		assertTrue(received("Steve").contains("[ExtraCommands] Modo de vuelo activado para Alexander"));
		assertTrue(received("CONSOLE").contains("Alexander Se ha activado el fly"));
		alexander.setHealth(2);
		alexander.setFoodLevel(1);
		server.handle("Steve /heal Alexander");
		assertEquals(20, alexander.getHealth(), 0);
		assertEquals(20, alexander.getFoodLevel());
		assertTrue(received("Alexander").contains("[ExtraCommands] Has sido curado por Steve."));
		assertFalse(received("Steve").stream().anyMatch(message -> message.startsWith("/")));
	}

	@Test
	public void broadcastJoinsEveryWordAndTranslatesColours() throws Exception {
		start("op Steve", "join Steve", "join Alex", "Steve /broadcast hola &aa todos");
		// Compared with colour codes intact: the player's own &a must also be translated into a
		// colour code, not sent literally.
		String line = ChatColor.translateAlternateColorCodes('&', "&7[&cAnuncio&7] &fhola &aa todos");
		assertTrue(server.getPlayer("Alex").getMessages().contains(line));
		assertTrue(server.getConsoleSender().getMessages().contains(line));
		assertFalse(received("Steve").stream().anyMatch(message -> message.startsWith("/")));
	}

	@Test
	public void extrareloadReadsTheFileAgain() throws Exception {
		start("op Steve", "join Steve");
		Files.writeString(config().toPath(), Files.readString(config().toPath()).replace("Configuracion recargada", "Recargado"));
		server.handle("Steve /extrareload");
		assertTrue(received("Steve").contains("[ExtraCommands] Recargado"));
		assertFalse(received("Steve").stream().anyMatch(message -> message.startsWith("/")));
	}

	@Test
	public void weatherAndTimeGoThroughTheConsole() throws Exception {
		start("op Steve", "join Steve");
		// Each row holds the command typed, the weather the world must then report, and the reply.
		// The world only changes through the Server's vanilla weather command run by an operator.
		String[][] cases = {{"storm", "thunder", "[ExtraCommands] El tiempo ahora es tormenta"},
				{"rain", "rain", "[ExtraCommands] El tiempo ahora es lluvia"},
				{"sun", "clear", "[ExtraCommands] El tiempo ahora esta despejado"}};
		for (String[] c : cases) {
			server.handle("Steve /" + c[0]);
			assertEquals(c[1], server.getWorld("world").getWeather());
			assertTrue(received("Steve").contains(c[2]));
		}
		server.handle("Steve /night");
		// The Server sets 13000 for night and 1000 for day; the world starts at 0.
		assertEquals(13000, server.getWorld("world").getTime());
		assertTrue(received("Steve").contains("[ExtraCommands] Ahora es de noche"));
		server.handle("Steve /day");
		assertEquals(1000, server.getWorld("world").getTime());
		assertTrue(received("Steve").contains("[ExtraCommands] Ahora es de dia"));
		assertFalse(received("Steve").stream().anyMatch(message -> message.startsWith("/")));
	}

	@Test
	public void spawnIsSavedAndSurvivesReloadAndRestart() throws Exception {
		// Alex is not an operator but may still use /spawn; before any spawn is set, he is told to
		// use /setspawn.
		start("op Steve", "join Steve", "join Alex", "Alex /spawn");
		assertTrue(received("Alex").contains("[ExtraCommands] Todavia no hay un spawn, usa /setspawn"));
		Player steve = server.getPlayer("Steve");
		steve.teleport(new Location(server.getWorld("world"), 12.5, 70, -3, 90, 10));
		server.handle("Steve /setspawn");
		assertTrue(received("Steve").contains("[ExtraCommands] Spawn guardado en tu posicion"));
		// A reload between saving and using checks that the saved spawn survives a reread of the
		// file.
		server.handle("Steve /extrareload");
		server.handle("Alex /spawn");
		assertEquals(12.5, server.getPlayer("Alex").getLocation().getX(), 0);
		assertTrue(received("Alex").contains("[ExtraCommands] Te has teletransportado al spawn"));

		server.stop();
		// A new Server on the same folder: Bob joins at 0, 64, 0, and /spawn must move him to the
		// spot saved before the stop.
		start("join Bob", "Bob /spawn");
		Location at = server.getPlayer("Bob").getLocation();
		// Yaw and pitch are floats, so 90f and 10f box to Float; 90.0 would box to Double and
		// never equal them.
		assertEquals(List.of(12.5, 70.0, -3.0, 90f, 10f), List.of(at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch()));
		assertEquals("world", at.getWorld().getName());
	}

	@Test
	public void joinAndQuitFollowTheConfigSwitches() throws Exception {
		writeConfig("Config:\n  Private-Join-Message: false\n  Leave-Message: false\n");
		start("join Steve", "join Alex", "quit Alex");
		// Join lines stay on while the private lines and the leave line are off, so Alex's quit
		// uses the Server's default text.
		assertEquals(List.of("[+] Steve ha entrado al servidor", "[+] Alex ha entrado al servidor", "Alex left the game"),
				received("Steve"));
	}

	@Test
	public void refusalsAndUnknownNames() throws Exception {
		start("op Steve", "join Steve", "join Alex", "Steve /fly Bob", "Steve /heal Bob", "Steve /bc");
		// Ten commands from Alex, who is not an operator; each is expected to be refused.
		for (String command : List.of("fly", "heal", "bc hola", "extrareload", "sun", "storm", "rain", "day", "night", "setspawn")) {
			server.handle("Alex /" + command);
		}
		// This is the only console command in the test, so it produces the console refusal checked
		// last.
		server.handle("/extrareload");
		assertEquals(2, received("Steve").stream().filter("[ExtraCommands] El jugador Bob no esta conectado."::equals).count());
		assertTrue(received("Steve").contains("[ExtraCommands] Escribe un mensaje: /bc <mensaje>"));
		assertEquals(10, received("Alex").stream().filter("[ExtraCommands] No tienes suficientes permisos"::equals).count());
		// The refused weather, time and setspawn commands leave the weather clear, the time at 0,
		// and no pitch key in the file.
		assertEquals("clear", server.getWorld("world").getWeather());
		assertEquals(0, server.getWorld("world").getTime());
		assertFalse(Files.readString(config().toPath()).contains("pitch:"));
		assertTrue(received("CONSOLE").contains("[ExtraCommands] No puedes enviar comandos desde consola"));
	}
}
