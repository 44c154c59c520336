/*
 * Drives the server end to end through ProtocolBase clients. Each test starts the game, joins one
 * or two users and sends typed messages, then checks both the replies Client recorded and the
 * server's own world and session state. Message types are used by number; the casts show 0 as
 * AccessDenied, 2 Leave, 3 JoinResponse, 4 ChatMessage, 8 EntityQuery, 9 DnaState, 10 CharState,
 * 11 PositionState, 13 LifeState, 14 PickState, 16 WorldState, and 100 console lines carried as
 * ChatMessage. Because awaits also match earlier messages, the predicates select by id or content.
 */
package com.pridanix.server.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.core.api.security.AccessDenied;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Joining, chat, console lines, leaving, queries and the char and dna states, over TCP. */
public class SessionProtocolTest extends ProtocolBase {

	@Test public void joinAnswersWithThePlayerOrARefusal() throws Exception {
		// startGame has not run yet, so the join is answered with code 1 and this reason.
		JoinResponse r = connect().join("alice");
		assertEquals(1, r.code);
		assertEquals("error.WorldNotStarted", r.message);

		startGame();
		// carol gets role 0 and dave role 3; the loop below shows them refused as pending and
		// banned, next to zed, who was never added, and all three come back with code 3.
		run("user-add carol");
		run("user-role carol 0");
		run("user-add dave");
		run("user-role dave 3");
		for (String[] refused : new String[][] { { "zed", "error.InvalidUser" }, { "carol", "error.RolePending" },
				{ "dave", "error.Banned" } }) {
			r = connect().join(refused[0]);
			assertEquals(refused[0], 3, r.code);
			assertEquals(refused[1], r.message);
		}

		Client alice = connect();
		r = alice.join("alice");
		assertEquals(2, r.code);
		// alice was the first user added in startServer.
		assertEquals(1, r.userId);
		assertEquals("map", r.map);
		final int id = r.charId;
		Entity player = S.world.entities.get(id);
		assertTrue(player.dna.name.startsWith("Player"));
		// Each await from here on filters by the player's id so that a state of some other entity
		// cannot match.
		assertEquals(player.dna, alice.<DnaState>await(9, s -> s.id == id).dna);
		// a new player starts at its respawner, the map's tent
		PositionState at = alice.await(11, s -> s.id == id);
		assertEquals(find("Tent").posX, at.x);
		assertEquals(find("Tent").posY, at.y);
		assertEquals(player.dna.maxHealth, alice.<LifeState>await(13, s -> s.id == id).health);
		assertEquals(-1, alice.<PickState>await(14, s -> s.id == id).parentId);
		assertEquals("alice", alice.<CharState>await(10, s -> s.id == id).username);

		// a message that needs a signed player is denied to a client that has not joined
		Client stranger = connect();
		ChatMessage chat = new ChatMessage();
		// An id past the end of the entity list, so it names no entity.
		chat.id = S.world.entities.size + 5;
		chat.text = "hi";
		stranger.send(4, chat);
		// Code 4 answers an id of no entity; nameAndSkinChangesAreBroadcast gets the same code.
		assertEquals(4, stranger.<AccessDenied>await(0, d -> true).code);
		// nor may it speak for alice
		chat.id = id;
		stranger.send(4, chat);
		// The first denial is still in got, so the predicate selects the later one by its code 3.
		assertEquals(3, stranger.<AccessDenied>await(0, d -> d.code == 3).code);
	}

	@Test public void chatReachesEverySessionAndSlashLinesRunCommands() throws Exception {
		startGame();
		// Role 2 is what lets alice run slash commands below; bob keeps his role and is refused.
		run("user-role alice 2");
		Client alice = join("alice");
		Client bob = join("bob");
		ChatMessage chat = new ChatMessage();
		chat.id = alice.id;
		chat.text = "hello";
		alice.send(4, chat);
		for (Client c : new Client[] { alice, bob }) {
			assertEquals(alice.id, c.<ChatMessage>await(4, m -> m.text.equals("hello")).id);
		}

		chat.text = "/xp 3";
		// The server runs type 100 lines as commands; the xp change reaches bob as a WorldState
		// with level 3.
		alice.send(100, chat);
		assertEquals(3, bob.<WorldState>await(16, w -> w.level == 3).level);
		chat.text = "/nothing";
		alice.send(100, chat);
		// An unknown command is answered to the sender alone, as bob's empty list after its 200 ms
		// wait shows.
		assertTrue(alice.<ChatMessage>await(100, m -> true).text.contains("nothing"));
		assertTrue(bob.all(100).isEmpty());

		// a player who is no moderator runs none
		chat.id = bob.id;
		chat.text = "/xp 5";
		bob.send(100, chat);
		assertEquals("Access denied: xp 5", bob.<ChatMessage>await(100, m -> true).text);
		// Read straight from the server: the refused command left the level at 3.
		assertEquals(3, S.world.worldState.level);
	}

	@Test public void leavingOrDroppingRemovesThePlayerForTheOthers() throws Exception {
		startGame();
		Client alice = join("alice");
		Client bob = join("bob");
		Leave leave = new Leave();
		// a leave for another user is refused
		leave.userId = 1;
		leave.charId = bob.id;
		// userId 1 is alice's, so this first Leave for bob's character must be refused.
		bob.send(2, leave);
		leave.userId = 2;
		bob.send(2, leave);
		// The predicate takes the first Leave for bob's character, so userId 2 shows the refused
		// one was never broadcast.
		assertEquals(2, alice.<Leave>await(2, l -> l.charId == bob.id).userId);
		await("bob left", () -> S.sessions.active.length == 1);
		assertFalse(bob.player.connected);
		assertTrue(alice.player.connected);

		// bob comes back to the same character; his old connection ending leaves him in
		Client again = join("bob");
		// Joining as the same user gives back the same character id.
		assertEquals(bob.id, again.id);
		// clear drops the earlier Leave so that all(2) below sees only what follows.
		alice.clear();
		// Closing the old socket must not end the new session: the chat below still arrives, and
		// alice gets no Leave within the next 200 ms.
		bob.m.close();
		ChatMessage chat = new ChatMessage();
		chat.id = again.id;
		chat.text = "back";
		again.send(4, chat);
		alice.<ChatMessage>await(4, m -> m.text.equals("back"));
		assertTrue(alice.all(2).isEmpty());
		// then his connection drops
		again.m.close();
		// Dropping the connection without sending a Leave has the same effect as leaving.
		assertEquals(2, alice.<Leave>await(2, l -> l.charId == bob.id).userId);
		await("bob dropped", () -> S.sessions.active.length == 1 && !bob.player.connected);
	}

	@Test public void queriesSendAnEntityOrEveryVisibleOne() throws Exception {
		startGame();
		Client alice = join("alice");
		// The map's chest; a query by its id is answered with its dna, position, life and pick
		// states.
		final Entity chest = find("Chest");
		EntityQuery query = new EntityQuery();
		query.id = alice.id;
		query.entityId = chest.id;
		alice.clear();
		alice.send(8, query);
		assertEquals(chest.dna, alice.<DnaState>await(9, s -> s.id == chest.id).dna);
		assertEquals(chest.posX, alice.<PositionState>await(11, s -> s.id == chest.id).x);
		alice.await(13, (LifeState s) -> s.id == chest.id);
		alice.await(14, (PickState s) -> s.id == chest.id);

		// every visible entity within 20 cells of the player, in batches of 100
		final int x = alice.player.posX, y = alice.player.posY;
		Entity last = onGame(() -> {
			// The 99 rocks fill a grid with columns x - 5 to x + 4 and rows y - 1 to y - 10,
			// except (x + 4, y - 10), since i = 98 lands at (x + 3, y - 10); the hundredth rock
			// goes to (x + 5, y - 10). The squared distance from the player is at most 25 + 100 =
			// 125, well inside the 400 used below.
			for (int i = 0; i < 99; i++) S.world.entities.create(DnaMap.get("Rock"), x - 5 + i % 10, y - 1 - i / 10);
			return S.world.entities.create(DnaMap.get("Rock"), x + 5, y - 10);
		});
		// new entities show themselves; that is over before the query
		alice.await(9, (DnaState s) -> s.id == last.id);
		// Collects the remaining announcements so they are in got before the clear below removes
		// them.
		alice.all(9);
		// from the next tick on no entity moves out of sight
		onGame(() -> S.world.timeScale = 0);
		// Time is stopped from the next tick on, so the set computed here stays true while the
		// query runs.
		Set<Integer> expected = new HashSet<>();
		for (int i = 0; i < S.world.entities.size; i++) {
			Entity e = S.world.entities.items[i];
			// The test's own rule for what the answer must contain: active, not the player, not
			// hidden, and a squared distance under 400, that is under 20 cells.
			if (e.isActive() && e.id != alice.id && !e.pickState.isHidden() && alice.player.dst2(e) < 400) expected.add(e.id);
		}
		// More than 100 entities force a second batch.
		assertTrue(expected.size() > 100);
		// entityId 0 asks for every visible entity, starting at offset 0.
		query.entityId = 0;
		query.offset = 0;
		alice.clear();
		alice.send(8, query);
		// the client asks again from the offset that comes back
		EntityQuery next = alice.await(8, q -> q.offset > 0);
		// The first batch alone carries exactly 100 distinct entities.
		assertEquals(100, alice.ids(9).size());
		// Sending the returned query back fetches the next batch; ids renders on each call, so the
		// await keeps receiving.
		alice.send(8, next);
		await("every visible entity", () -> alice.ids(9).containsAll(expected));

		// an entity that is gone comes back as a Leave
		query.entityId = S.world.entities.size + 5;
		// An id past the end of the list names no entity, and the answer is a Leave with that id
		// and userId 0.
		alice.send(8, query);
		alice.await(2, (Leave l) -> l.charId == query.entityId && l.userId == 0);
	}

	@Test public void nameAndSkinChangesAreBroadcast() throws Exception {
		startGame();
		Client alice = join("alice");
		Client bob = join("bob");
		CharState name = new CharState();
		name.id = alice.id;
		name.name = "Ally";
		name.username = "alice";
		// username is sent along with the new name.
		alice.send(10, name);
		DnaState skin = new DnaState();
		skin.id = alice.id;
		// A dna that exists in DnaMap; the server changes the player's dna to it as well.
		skin.dna = DnaMap.get("Player3");
		alice.send(9, skin);
		// Both the sender and the other session must receive each change.
		for (Client c : new Client[] { alice, bob }) {
			c.await(10, (CharState s) -> s.id == alice.id && "Ally".equals(s.name));
			c.await(9, (DnaState s) -> s.id == alice.id && s.dna.name.equals("Player3"));
		}
		await("skin applied", () -> alice.player.dna.name.equals("Player3"));

		// a state for an id of no entity is denied
		name.id = S.world.entities.size + 5;
		alice.send(10, name);
		assertEquals(4, alice.<AccessDenied>await(0, d -> true).code);
	}
}
