/*
 * Base for protocol tests that run a real console server and talk to it over TCP. Before each test
 * it adds two users and starts listening. After each test it closes every client the test opened.
 * Tests change the world only through onGame, which queues work on the game thread and blocks
 * until it has run. They read replies through Client, which records every server message in
 * arrival order, so an await may match a message that came earlier. Every polling wait is bounded
 * at about ten seconds.
 */
package com.pridanix.server.protocol;

import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.Identifiable;
import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.serializer.GameSerializers;
import com.pridanix.server.ConsoleServer;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;
import fabrica.ge.messenger.Dispatchers;
import fabrica.ge.messenger.types.ClientSocketMessenger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

/**
 * Starts the console server on the shipped DNA and map (run directory desktop/assets) with its data
 * in a temporary folder, the users alice and bob added, and a world listening on PORT; clients talk
 * to it through ClientSocketMessenger with GameSerializers, as the game client does.
 */
public abstract class ProtocolBase {
	/**
	 * Used both by listen in startServer and by every Client's socket, so both ends agree on it.
	 */
	static final int PORT = 19200;
	/** Every message type the server sends. */
	private static final int[] SERVER_TYPES = { 0, 2, 3, 4, 8, 9, 10, 11, 12, 13, 14, 16, 21, 22, 31, 100 };

	@Rule public ConsoleServer server = new ConsoleServer();
	/** The server's log is shown when a test fails. */
	@Rule public TestWatcher dump = new TestWatcher() {
		@Override protected void failed(Throwable e, Description d) {
			log.forEach(System.out::println);
		}
	};

	/**
	 * Field initializers run in textual order, so server must stay declared above this line; moved
	 * below it, server would still be null here.
	 */
	protected final List<String> log = server.log;
	/**
	 * Every connect() adds to this list so stopServer can close each socket, including clients
	 * that never joined.
	 */
	private final List<Client> clients = new ArrayList<>();

	@Before public void startServer() throws Exception {
		// alice is added first, and the join test asserts userId 1 for her.
		run("user-add alice");
		run("user-add bob");
		run("listen " + PORT);
	}

	/** What start-game does but discovery, whose stop waits 2.5 s. */
	protected static void startGame() {
		S.startGameThread("map");
	}

	@After public void stopServer() throws Exception {
		// Only the test clients' sockets are closed here; nothing in this method stops the server.
		for (Client c : clients) c.m.close();
	}

	protected static void run(String line) throws CommandException {
		Ge.commander.execute(line);
	}

	protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 1000 rounds, about ten seconds, then checks once more so a
		// condition that turned true during the last sleep still passes; otherwise the assert
		// fails with what as its message.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(what, condition.getAsBoolean());
	}

	/** Runs the setup on the game thread, between two ticks, and waits for it. */
	protected static <T> T onGame(Supplier<T> setup) throws InterruptedException {
		// The list carries the value out of the lambda, and the latch makes the game thread's
		// write visible here once await returns true; if the task has not run within five seconds,
		// the assert fails before get(0) is reached.
		final List<T> result = new ArrayList<>();
		final CountDownLatch done = new CountDownLatch(1);
		S.game.runQueue.add(() -> {
			result.add(setup.get());
			done.countDown();
		});
		assertTrue("game thread", done.await(5, TimeUnit.SECONDS));
		return result.get(0);
	}

	protected static Entity create(String dna, int x, int y) throws InterruptedException {
		// Creation runs through onGame, so it happens between ticks like every other world change
		// these tests make.
		return onGame(() -> S.world.entities.create(DnaMap.get(dna), x, y));
	}

	protected static Entity create(String dna, int[] at) throws InterruptedException {
		return create(dna, at[0], at[1]);
	}

	/** The cell nearest (x, y) where dna may stand: random trees and bushes stand on the grass. */
	protected static int[] free(String dna, int x, int y) {
		// Searches squares of growing radius r around (x, y), column by column from dx = -r and
		// top to bottom in each column, and returns the first valid cell; for example, if (10, 10)
		// is blocked, r = 1 tries (9, 9), (9, 10), (9, 11), (10, 9) and so on. Inner cells are
		// tested again on each larger square.
		for (int r = 0;; r++) {
			for (int dx = -r; dx <= r; dx++) {
				for (int dy = -r; dy <= r; dy++) {
					if (S.pathFinder.isValidLocation(DnaMap.get(dna), x + dx, y + dy)) return new int[] { x + dx, y + dy };
				}
			}
		}
	}

	protected static void life(Entity e, int health, int stamina) throws InterruptedException {
		onGame(() -> {
			// The values are narrowed to short, and setLifeState is handed the entity's own
			// modified state object.
			e.lifeState.health = (short) health;
			e.lifeState.stamina = (short) stamina;
			e.setLifeState(e.lifeState);
			return e;
		});
	}

	/** Creates an item of dna inside the owner's container. */
	protected static Entity give(Entity owner, String dna) throws InterruptedException {
		return onGame(() -> {
			Entity item = S.world.entities.create(DnaMap.get(dna), owner.posX, owner.posY);
			// If pick returns false, this assert throws on the game thread before the latch counts
			// down, so the test fails on onGame's five-second timeout.
			assertTrue(owner.pick(item));
			return item;
		});
	}

	/** The first active entity of dna on the ground. */
	protected static Entity find(String dna) {
		for (int i = 0; i < S.world.entities.size; i++) {
			Entity e = S.world.entities.items[i];
			// Skips inactive slots, entities without dna and items inside a container, reading the
			// list from the test thread rather than through onGame; returns null when nothing
			// matches.
			if (e.active && e.dna != null && e.dna.name.equals(dna) && !e.pickState.isInsideContainer()) return e;
		}
		return null;
	}

	protected Client connect() {
		Client c = new Client();
		clients.add(c);
		return c;
	}

	/** Connects and joins as token, then returns the client with its player. */
	protected Client join(String token) throws InterruptedException {
		Client c = connect();
		c.join(token);
		return c.joined();
	}

	/** A game client: what the server sends is kept, in order, as (type, message) pairs. */
	protected static class Client implements ClientSocketMessenger.Listener {
		/**
		 * Built in a field initializer with this as its listener, before the constructor body sets
		 * serializers and dispatchers.
		 */
		final ClientSocketMessenger m = new ClientSocketMessenger("127.0.0.1", PORT, this);
		/**
		 * Each entry is {type, message}; onConnectionError adds type -1, which matches no server
		 * type.
		 */
		final List<Object[]> got = new ArrayList<>();
		Entity player;
		int id;

		Client() {
			m.setSerializers(new GameSerializers());
			Dispatchers d = new Dispatchers();
			// One recording handler is added per entry of SERVER_TYPES; a message of any other
			// type has no handler and never reaches got, so no await can see it.
			for (int type : SERVER_TYPES) d.add(type, (messenger, dataType, data) -> got.add(new Object[] { dataType, data }));
			m.setDispatchers(d);
		}

		@Override public void onConnectionError(Exception e) {
			got.add(new Object[] { -1, e });
		}

		void send(int type, Object data) {
			m.send(type, data);
			m.render();
		}

		JoinResponse join(String token) throws InterruptedException {
			JoinRequest request = new JoinRequest();
			request.token = token;
			send(1, request);
			// Any JoinResponse of type 3 matches, whether accepted or refused; the caller checks
			// the code.
			return await(3, (JoinResponse r) -> true);
		}

		Client joined() throws InterruptedException {
			// join already waited for this response and it is still in got, so this await returns
			// that same response at once.
			JoinResponse r = await(3, (JoinResponse a) -> true);
			// Code 2 is the accepted answer in these tests; a refusal fails with the server's
			// message.
			assertTrue(r.message, r.code == 2);
			// player is the server's own entity, which the tests then read directly instead of
			// through messages.
			player = S.world.entities.get(r.charId);
			id = r.charId;
			// the game thread places the player from its position state
			ProtocolBase.await("placed", () -> player.posX == player.positionState.x && player.posY == player.positionState.y);
			return this;
		}

		/** Waits for a message of type that matches; earlier messages count too. */
		@SuppressWarnings("unchecked")
		<T> T await(int type, Predicate<T> match) throws InterruptedException {
			// Each round renders and then scans got from the start, so a message an earlier await
			// returned can match again; after 1000 rounds of 10 ms it fails.
			for (int i = 0; i < 1000; i++) {
				m.render();
				for (Object[] g : got) {
					if ((Integer) g[0] == type && match.test((T) g[1])) return (T) g[1];
				}
				Thread.sleep(10);
			}
			throw new AssertionError("no such message " + type + " came");
		}

		/** Every message of type received so far, after a short wait for more. */
		@SuppressWarnings("unchecked")
		<T> List<T> all(int type) throws InterruptedException {
			// Renders twenty times over about 200 ms before collecting, and no condition ends this
			// wait early.
			for (int i = 0; i < 20; i++) {
				m.render();
				Thread.sleep(10);
			}
			List<T> list = new ArrayList<>();
			for (Object[] g : got) if ((Integer) g[0] == type) list.add((T) g[1]);
			return list;
		}

		/** The ids of the Identifiable messages of type received so far. */
		Set<Integer> ids(int type) {
			m.render();
			Set<Integer> ids = new HashSet<>();
			// Every message of this type must be Identifiable or the cast throws; duplicate ids
			// collapse into one. There is no wait, so callers poll it through await.
			for (Object[] g : got) if ((Integer) g[0] == type) ids.add(((Identifiable) g[1]).id);
			return ids;
		}

		void clear() {
			// Rendering first means messages delivered by that render are dropped too, so later
			// awaits see only what arrives afterwards.
			m.render();
			got.clear();
		}
	}
}
