/*
 * Drives typed commands through ClientCommander against the test Server and checks the message
 * each one sends, the errors it refuses with, and input typed into the console. Before each test
 * the console becomes both the log and C.console, the commander is installed as Ge.commander, and
 * the client joins as character 5. Dna and name states for 5 then arrive, so the player entity
 * exists. The sent and refused helpers read Server.types and Server.last, which record only what
 * the client sends, so when a line sends something the last entry belongs to it.
 */
package com.pridanix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Input;
import com.pridanix.client.console.Console;
import com.pridanix.client.game.GameSession;
import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Craft;
import com.pridanix.core.api.player.Equip;
import com.pridanix.core.api.player.Move;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ClientCommanderTest {
	@Rule
	public HeadlessClient client = new HeadlessClient();

	HeadlessClient.Server server;
	ClientCommander commander = new ClientCommander();
	Console console = new Console();

	@Before
	public void join() throws Exception {
		Ge.log = C.console = console;
		Ge.commander = commander;
		server = client.join(5);
		DnaState dna = new DnaState();
		dna.id = 5;
		dna.dna = DnaMap.get("Player1");
		server.receive(9, dna);
		CharState name = new CharState();
		name.id = 5;
		name.name = "Player";
		server.receive(10, name);
	}

	<T> T sent(String line, int type) throws CommandException {
		// Runs the line, checks the type of the last message sent, and returns that message as
		// whatever type the caller assigns it to.
		commander.execute(line);
		assertEquals(type, (int) server.types.get(server.types.size() - 1));
		return (T) server.last;
	}

	/**
	 * Passes only if the line throws a CommandException whose message starts with the given text.
	 * A line that runs without throwing fails the test, with the line as the failure message.
	 */
	void refused(String line, String message) {
		try {
			commander.execute(line);
			fail(line);
		} catch (CommandException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void typedCommandsBecomeTheMessagesTheServerExpects() throws CommandException {
		commander.execute("help");
		assertTrue(console.log.contains("move No description"));
		assertTrue(console.log.contains("say Your message - Sends a message to everyone in the chat"));

		// Every command fills the message's id with 5, the joined character, and puts its
		// arguments after it.
		Move move = sent("move 12 30", 20);
		assertEquals("5 12 30", move.id + " " + move.x + " " + move.y);
		ChatMessage chat = sent("say hello all", 4);
		assertEquals("5 hello all", chat.id + " " + chat.text);
		CharState nick = sent("nick Bob", 10);
		assertEquals("5 Bob", nick.id + " " + nick.name);
		// The four acts share type 21 and differ only in action code. "me" resolves to the
		// player's own id 5, as the switch result shows.
		String[] acts = {"view 9", "pick 9", "switch me", "rotate 9"};
		String[] expected = {"5 8 9", "5 2 9", "5 4 5", "5 16 9"};
		for (int i = 0; i < acts.length; i++) {
			Act act = sent(acts[i], 21);
			assertEquals(expected[i], act.id + " " + act.action + " " + act.targetId);
		}
		Equip equip = sent("equip 7 righthand", 24);
		assertEquals("5 7 16", equip.id + " " + equip.itemId + " " + equip.equipSlot);
		Craft craft = sent("craft me 61", 23);
		assertEquals("5 5 61 true", craft.id + " " + craft.crafterId + " " + craft.dnaToCraftId + " " + craft.pick);
		EntityQuery query = sent("query", 8);
		assertEquals("5 0 0", query.id + " " + query.entityId + " " + query.offset);
		// A slash line goes out as a chat message with its text unchanged, but under type 100
		// instead of the 4 that say uses.
		chat = sent("/time 600", 100);
		assertEquals("5 /time 600", chat.id + " " + chat.text);
		Leave leave = sent("leave", 2);
		assertEquals("1 5", leave.userId + " " + leave.charId);
	}

	@Test
	public void missingOrWrongArgumentsAreReported() {
		// Counting sends beforehand proves that none of the refused lines reached the server.
		int sends = server.types.size();
		refused("move 12", "Invalid parameters: move 12");
		refused("pick", "Invalid parameters. Try this: pick id - acts on entity with selected id");
		refused("craft me", "Invalid parameters. Try this: craft crafterId dnaId");
		refused("view rock", "Invalid command: view rock (NumberFormatException)");
		refused("jump", "Command not found: jump");
		assertEquals(sends, server.types.size());
		// With no messenger, commands that need a game refuse with the command word, which the
		// loop takes as the text before the first space.
		C.messenger = null;
		refused("say hi", "Start the game before calling: say");
		for (String line : new String[] {"query", "pick 9", "craft me 61", "equip 7 righthand"})
			refused(line, "Start the game before calling: " + line.split(" ")[0]);
	}

	@Test
	public void typingIntoTheConsoleRunsTheLine() {
		// TAB is released with debug on, then the stage acts once before the characters are typed.
		// The carriage return ends the line and runs it.
		C.debug = true;
		C.hud.keyUp(Input.Keys.TAB);
		C.debug = false;
		C.hud.stage.act(0);
		for (char c : "say hi\r".toCharArray())
			C.hud.keyTyped(c);
		// Joining only receives, so a single 4 means the typed line was the first and only thing
		// sent.
		assertEquals("[4]", server.types.toString());
		assertEquals("hi", ((ChatMessage) server.last).text);
	}

	@Test
	public void leaveStopsTheSessionWhenTheServerEchoesIt() throws CommandException {
		// An array lets the anonymous session record the call, because a local captured by it must
		// stay effectively final.
		final boolean[] stopped = {false};
		C.session = new GameSession("localhost", 9000, "token") {
			@Override
			public void stop() {
				stopped[0] = true;
			}
		};
		Leave leave = sent("leave", 2);
		// Echoing the leave back as a received message of the same type is what triggers stop. The
		// player entity is still active afterwards.
		server.receive(2, leave);
		assertTrue(stopped[0]);
		assertTrue(C.entities.get(5).active);
	}
}
