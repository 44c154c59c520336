/*
 * Feeds server messages through the real client dispatchers and checks that they reach entities,
 * controllers, the HUD, the console and the globals in C. Before each test the client joins as 5
 * and the server spawns the player, another player, an axe inside the player, a rock and a chest.
 * One entity update then lets them apply their states. Each test builds message objects by hand
 * and hands them in with their type codes through Server.receive. Where needed it runs
 * C.entities.update or the HUD stage so the effects appear. The console doubles as the log, so
 * chat and server text can be read from console.log.
 */
package com.pridanix.client.dispatcher;

import static com.pridanix.client.HeadlessClient.find;
import static com.pridanix.client.HeadlessClient.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridanix.client.C;
import com.pridanix.client.HeadlessClient;
import com.pridanix.client.console.Console;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Credit;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.core.api.security.AccessDenied;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.api.session.Pause;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Step;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.Reaction;

import fabrica.ge.Ge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ClientDispatchersTest {
	@Rule
	public HeadlessClient client = new HeadlessClient();

	/**
	 * Ids of the entities that setup spawns. AXE starts in PLAYER's bag.
	 */
	static final int PLAYER = 5, OTHER = 6, AXE = 7, ROCK = 8, CHEST = 9;

	HeadlessClient.Server server;
	Console console = new Console();

	@Before
	public void join() throws Exception {
		C.console = console;
		Ge.log = console;
		server = client.join(PLAYER);
		server.spawn(PLAYER, "Player1", 10, 10, -1);
		server.spawn(OTHER, "Player2", 12, 10, -1);
		server.spawn(AXE, "Axe", 10, 10, PLAYER);
		server.spawn(ROCK, "Rock", 11, 12, -1);
		server.spawn(CHEST, "Chest", 9, 9, -1);
		// A single 0.1 s update, so the spawned entities apply the states they received.
		C.entities.update(0.1f);
	}

	/**
	 * True when a label at any depth shows exactly the given text.
	 */
	static boolean shown(Group group, String text) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) return true;
			if (actor instanceof Group && shown((Group) actor, text)) return true;
		}
		return false;
	}

	@Test
	public void anEntityStillLoadingLeavesTheBagToBeRebuilt() {
		// A chat arrives from id 77, which nothing spawned, before an item spawns into the
		// player's bag. After one update the item must still be in the player's container.
		ChatMessage chat = new ChatMessage();
		chat.id = 77;
		chat.text = "hi";
		server.receive(4, chat);
		server.spawn(78, "Rock", 10, 10, PLAYER);
		C.entities.update(0.1f);
		assertTrue(C.player.getContainer().contains(C.entities.get(78)));
	}

	@Test
	public void statesFromTheServerReachTheirEntities() {
		assertEquals(1, C.userId);
		assertEquals("map", C.worldName);
		assertTrue(C.session.active);
		Entity player = C.entities.get(PLAYER), other = C.entities.get(OTHER), rock = C.entities.get(ROCK);
		assertSame(player, C.player);
		assertEquals("Player1", player.dna.name);
		// The player uses the controller the context holds for its dna id.
		assertSame(C.context.entityControllers[player.dna.id], player.controller);
		assertEquals(11, rock.posX);
		assertEquals(12, rock.posY);
		// posX and posY hold the spawned 11 and 12 exactly. pos.x only has to lie within 0.21 of
		// 11.2 after the 0.1 s update, so anywhere from 10.99 to 11.41.
		assertEquals(11.2f, rock.pos.x, 0.21f);
		assertTrue(player.getContainer().contains(C.entities.get(AXE)));

		CharState name = new CharState();
		name.id = OTHER;
		name.name = "Bob";
		server.receive(10, name);
		LifeState life = new LifeState();
		life.id = PLAYER;
		// Half of maxHealth must show as a life of 0.5.
		life.health = (short) (player.dna.maxHealth / 2);
		server.receive(13, life);
		// A path of two Sand steps, out to x 15 and back to 12, at speed 4. After 0.5 s the other
		// player must sit strictly between 12.1 and 15.
		MotionState motion = new MotionState(OTHER);
		motion.dnaId = other.dna.id;
		motion.speed = 4;
		for (int x : new int[] {15, 12}) {
			Step step = new Step();
			step.x = x;
			step.y = 10;
			step.dna = DnaMap.get("Sand");
			motion.add(step);
		}
		server.receive(12, motion);
		// The world state lands in C.vision, which flags the change.
		WorldState world = new WorldState();
		world.time = 600;
		world.wave = true;
		world.level = 3;
		server.receive(16, world);
		C.entities.update(0.5f);

		assertEquals("Bob", other.name);
		assertEquals("Bob", other.label.getText().toString());
		assertEquals(0.5f, player.life, 0.01f);
		assertTrue(other.pos.x > 12.1f && other.pos.x < 15);
		assertTrue(C.vision.worldStateChanged);
		assertEquals(600, C.vision.worldState.time);
		assertEquals(3, C.vision.worldState.level);
	}

	@Test
	public void controllersAnimateAndDressWhatComesIntoView() {
		// A char with a default equip in game.xml, and a dna that game.xml gives no controller.
		C.gameXML.getChildByName("items").getChildrenByName("char").get(0).setAttribute("equip", "Spear");
		// The context is rebuilt after the edit. Log's controller is then cleared, so its entity
		// spawns and renders with none.
		C.context = new GameContext();
		C.context.entityControllers[DnaMap.get("Log").id] = null;
		Entity king = server.spawn(80, "CrabKing", 11, 10, -1), fire = server.spawn(81, "Campfire", 10, 11, -1);
		server.spawn(82, "Log", 9, 10, -1);
		// The screen is shown only after the spawns. Two frames of 0.1 s then give the king an
		// equip sprite.
		client.screen();
		frames(2);
		assertTrue(king.equipSprite != null);
		// The fire burns at night (time 0) on its frames past the first, 1 and 2 in turn.
		String shown = "";
		// Four renders of 0.25 s record the fire's frame each time. Either 1 or 2 may come first,
		// depending on where the cycle stands, so both orders pass.
		for (int i = 0; i < 4; i++) {
			C.gameScreen.render(0.25f);
			shown += fire.frame;
		}
		assertTrue(shown, shown.equals("1212") || shown.equals("2121"));
	}

	@Test
	public void reactionsRecipesAndCreditsReachTheHudAndGlobals() {
		// The view action asks for the chest; the server's view reaction opens it as a stash.
		Hud.VIEW.execute(C.entities.get(CHEST));
		// The view action only sends an Act. The test echoes it back as the server's answer, with
		// the action swapped for Reaction.VIEW.
		Act act = (Act) server.last;
		assertEquals(Action.VIEW, act.action);
		act.action = Reaction.VIEW;
		server.receive(21, act);
		// The window state changes only after an entity update and updateViewing.
		C.entities.update(0.1f);
		C.hud.updateViewing();
		assertEquals(Hud.WindowState.TRANSFER, C.hud.getWindowState());

		// A NOT_ENOUGH_CREDITS reaction on the same act closes the window at once, with no update
		// needed.
		act.action = Reaction.NOT_ENOUGH_CREDITS;
		server.receive(21, act);
		assertEquals(Hud.WindowState.NONE, C.hud.getWindowState());

		// Recipes arriving for the selected player while showRecipesWhenReady is set open the
		// craft window and clear the flag.
		C.selected = C.player;
		C.hud.showRecipesWhenReady = true;
		Recipes recipes = new Recipes();
		recipes.id = PLAYER;
		recipes.crafterId = PLAYER;
		recipes.dnas = new short[] {(short) DnaMap.get("Campfire").id};
		server.receive(22, recipes);
		assertEquals(Hud.WindowState.CRAFT, C.hud.getWindowState());
		assertFalse(C.hud.showRecipesWhenReady);

		// Credit amounts add to the balance as they arrive: +7 then -3 leaves it 4 higher.
		int balance = C.credits.balance();
		Credit credit = new Credit();
		credit.amount = 7;
		server.receive(31, credit);
		credit.amount = -3;
		server.receive(31, credit);
		assertEquals(balance + 4, C.credits.balance());
	}

	@Test
	public void sessionMessagesPauseChatDenyAndLeave() {
		Pause pause = new Pause();
		pause.paused = true;
		server.receive(101, pause);
		// Pausing shows the translated hud.Paused text somewhere under the root.
		assertTrue(shown(C.hud.stage.getRoot(), Ge.translate("hud.Paused")));
		// The pause message fades out as the game goes on; a death then shows its message whole.
		pause.paused = false;
		server.receive(101, pause);
		// stage.act(1) runs a second of stage time before the death arrives. The asserted alpha of
		// 1 on the death label's parent shows the death message is not faded along with the pause
		// message.
		C.hud.stage.act(1);
		Act dead = new Act();
		dead.id = PLAYER;
		dead.targetId = -1;
		dead.action = Reaction.DEAD;
		server.receive(21, dead);
		assertEquals(1, find(C.hud.stage.getRoot(), Label.class,
				l -> l.getText().toString().equals(Ge.translate("hud.DeadMessage"))).getParent().getColor().a, 0);

		CharState name = new CharState();
		name.id = OTHER;
		name.name = "Bob";
		server.receive(10, name);
		// The update applies the name before the chat arrives, so the log shows the sender by that
		// name.
		C.entities.update(0.1f);
		ChatMessage chat = new ChatMessage();
		chat.id = OTHER;
		chat.text = "hello";
		server.receive(4, chat);
		assertTrue(console.log.contains("Bob says: hello"));
		// The same message under type 100 is logged as coming from the server. An AccessDenied
		// under type 0 ends the last log line with its code.
		chat.text = "saved";
		server.receive(100, chat);
		assertTrue(console.log.contains("Server: saved"));
		AccessDenied denied = new AccessDenied();
		denied.code = 3;
		server.receive(0, denied);
		assertTrue(console.log.get(console.log.size() - 1).endsWith("Code: 3"));

		Leave leave = new Leave();
		// A leave naming another character deactivates that character's entity.
		leave.charId = OTHER;
		server.receive(2, leave);
		assertFalse(C.entities.get(OTHER).active);
	}
}
