/*
 * Types console commands through Ge.commander against the ConsoleServer resource and asserts on
 * the captured log, the static server state in S, open ports and files written to disk. Helpers
 * check that a command fails with a given message, probe a port, read the saved world level and
 * poll a condition.
 */
package com.pridanix.server.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.ConsoleServer;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.world.WorldStateDao;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * The console jobs, typed through ServerCommander on the shipped DNA and map (run directory
 * desktop/assets), with the base and data directories in a temporary folder.
 */
public class ServerCommanderTest {
	@Rule public ConsoleServer server = new ConsoleServer();

	/**
	 * This is the same list the resource logs into, so clear() here also empties the server's log.
	 */
	private final List<String> out = server.log;

	private void run(String line) throws CommandException {
		Ge.commander.execute(line);
	}

	/**
	 * fail throws an AssertionError, not a CommandException, so a command that succeeds makes the
	 * test fail instead of being caught here.
	 */
	private void fails(String line, String message) {
		try {
			run(line);
			fail(line);
		} catch (CommandException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	/**
	 * The port counts as listening if a TCP connection succeeds. The socket is closed immediately.
	 */
	private static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The saved world named map is read from disk. The result is -1 when nothing has been saved.
	 */
	private int savedLevel() throws IOException {
		WorldStateDao dao = WorldStateDao.create("map");
		dao.open();
		List<WorldState> states = dao.listAll();
		return states.isEmpty() ? -1 : states.get(0).level;
	}

	/**
	 * The condition is polled up to 100 times, 100 ms apart, and asserted once more at the end so
	 * a timeout reports what.
	 */
	private static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(what, condition.getAsBoolean());
	}

	/**
	 * Every help line starts with the command name followed by a space.
	 */
	@Test public void helpListsEveryCommand() throws Exception {
		run("help");
		for (String name : new String[] { "build", "dnas", "exit", "help", "listen", "mk", "s", "start", "start-game", "stop",
				"stop-game", "stop-server", "time", "ts", "user-add", "user-list", "user-role", "xp" }) {
			assertTrue(name, out.stream().anyMatch(l -> l.startsWith(name + " ")));
		}
		assertTrue(out.contains("xp [level] - Set world level"));
		assertTrue(out.contains("time [time] in hours - Set world time in hours"));
	}

	@Test public void usersAreAddedListedAndGivenRoles() throws Exception {
		run("user-list");
		assertTrue(out.contains("No users registered"));
		run("user-add alice");
		run("user-add bob");
		fails("user-add alice", "User alice already exists");
		// The users are listed with ids in the order they were added, so alice is 1 and bob is 2,
		// each shown with the role that was set.
		run("user-role bob 3");
		run("user-role alice 7");
		fails("user-role carol 1", "doesn't exists");
		out.clear();
		run("user-list");
		assertEquals("[1 alice [Pending], 2 bob [Banned]]", out.toString());
	}

	@Test public void startListensAndRunsTheGameUntilStopped() throws Exception {
		run("start map 19100");
		assertTrue(listening(19100));
		assertNotNull(S.game);
		assertTrue(new File(S.directoryData + "map_state.data").exists());
		assertTrue(new File(S.directoryData + "map_entities.data").exists());

		// stop-server only closes the port and the game keeps running. stop-game keeps the
		// listener, and stop ends both.
		run("stop-server");
		assertFalse(listening(19100));
		assertNotNull(S.game);
		run("listen 19101");
		assertTrue(listening(19101));
		run("stop-game");
		assertNull(S.game);
		assertTrue(listening(19101));

		run("start-game");
		assertNotNull(S.game);
		assertTrue(out.contains("World loaded: map"));
		run("stop");
		assertNull(S.game);
		assertFalse(listening(19101));
	}

	@Test public void cheatsChangeTheRunningWorld() throws Exception {
		run("dnas");
		run("mk Tree");
		// Both dnas and mk refuse to run before a game is started, each logging the same message.
		assertEquals(2, Collections.frequency(out, "Start game before calling this"));

		run("start-game map");
		out.clear();
		run("dnas");
		// Each DNA is printed as "id name", so the number of matching lines must equal the number
		// of registered DNAs.
		assertEquals(DnaMap.listAll().size(), out.stream().filter(l -> l.matches("\\d+ \\S+")).count());
		assertTrue(out.contains("30 Tree"));

		run("mk Tree");
		await("created", () -> out.stream().anyMatch(l -> l.startsWith("Created Tree @ ")));
		// with no player online the tree goes to a random cell of the world
		String[] at = out.stream().filter(l -> l.startsWith("Created Tree @ ")).findFirst().get().split("[ @:]+");
		assertTrue(Integer.parseInt(at[2]) < S.world.size && Integer.parseInt(at[3]) < S.world.size);
		fails("mk Nothing", "Can't find DNA with name: Nothing");

		run("ts 2");
		assertEquals(2, S.world.timeScale, 0);
		run("time 8");
		assertEquals(8, S.world.worldState.getHours());
		// An unparsable argument is reported with the command line and the exception's simple
		// name.
		fails("time x", "Invalid command: time x (NumberFormatException)");
	}

	@Test public void statsWritesPagesAndImagesUnderTheBaseDirectory() throws Exception {
		fails("s", "World not initialized");
		run("start-game");
		run("s");
		File stats = new File(S.directoryBase, "stats");
		for (String name : new String[] { "stats.htm", "stats.css", "dnas.htm", "terrain.png", "density.png", "entities.png",
				"graph.png", "graphZoom.png" }) {
			assertTrue(name, new File(stats, name).length() > 0);
		}
		final File dnas = new File(stats, "dnas.htm");
		assertTrue(new String(java.nio.file.Files.readAllBytes(dnas.toPath())).contains("Total entities"));

		// "s 1" makes stats repeat. Deleting dnas.htm and seeing it come back proves the
		// repetition, and a plain "s" afterwards puts statsInterval back to 0.
		run("s 1");
		dnas.delete();
		await("stats again", dnas::exists);
		run("s");
		assertEquals(0, S.statsInterval, 0);

		// the terrain is drawn from the image's corner, and a dna with no entity left has no share
		assertNotEquals(0, javax.imageio.ImageIO.read(new File(stats, "terrain.png")).getRGB(0, 0));
		run("stop-game");
		// After stop-game, S.world is still in place while no game thread runs, so entities can be
		// changed here directly.
		for (int i = 0; i < S.world.entities.size; i++) {
			Entity e = S.world.entities.items[i];
			if (e.active && e.dna.name.equals("Rock")) e.active = false;
		}
		run("s");
		assertTrue(new String(java.nio.file.Files.readAllBytes(dnas.toPath())).contains("Rock</td><td>0.00%"));
	}

	/**
	 * xp 5 is saved when the game stops. build leaves no game running and resets the level to 1,
	 * both in memory and in the saved state.
	 */
	@Test public void buildDeletesTheSavedWorldAndGeneratesItAgain() throws Exception {
		run("start-game");
		run("xp 5");
		run("stop-game");
		assertEquals(5, savedLevel());

		run("build");
		assertNull(S.game);
		assertEquals(1, S.world.worldState.level);
		assertEquals(1, savedLevel());
	}
}
