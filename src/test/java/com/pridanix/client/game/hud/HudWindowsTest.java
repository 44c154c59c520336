/*
 * Drives the game HUD through a headless client with taps, drags and frames, and checks which
 * window state results and which message the fake server last received. The setup joins as entity
 * 5 and names it. It fills the bag with an axe, a berry and a bucket in the hand, and places a
 * chest holding a log and a bush holding a berry nearby, then runs frames so the HUD builds from
 * those states. Tests find widgets by type and predicate, act on them, and read the reply through
 * sent. That helper asserts the message type first. Views and crafter recipes make a round trip:
 * the test echoes the client's request back as the server's answer.
 */
package com.pridanix.client.game.hud;

import static com.pridanix.client.HeadlessClient.at;
import static com.pridanix.client.HeadlessClient.drag;
import static com.pridanix.client.HeadlessClient.find;
import static com.pridanix.client.HeadlessClient.frames;
import static com.pridanix.client.HeadlessClient.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.pridanix.client.C;
import com.pridanix.client.HeadlessClient;
import com.pridanix.client.console.Console;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Craft;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.api.player.Equip;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.core.api.player.Transfer;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class HudWindowsTest {
	@Rule
	public HeadlessClient client = new HeadlessClient();

	/**
	 * Set per test by join; spawn and pick place entities in the client, receive feeds it a
	 * message, and types and last record what it sent.
	 */
	HeadlessClient.Server server;
	/**
	 * One console serves as both the engine log and the client console, so the last test can
	 * search console.log for session messages.
	 */
	Console console = new Console();
	Hud hud;

	@Before
	public void play() throws Exception {
		// Both logs must point at the console before joining, or messages written during setup
		// would go elsewhere.
		Ge.log = C.console = console;
		server = client.join(5);
		// The last argument is the holder: -1 leaves an entity in the world, 5 puts items inside
		// the player, 24 puts the log inside the chest.
		server.spawn(5, "Player1", 30, 30, -1);
		CharState name = new CharState();
		name.id = 5;
		name.name = "Player";
		// Message type 10 carries a CharState; it gives entity 5 the name the character window
		// later edits.
		server.receive(10, name);
		server.spawn(10, "Axe", 30, 30, 5);
		server.spawn(11, "Berry", 30, 30, 5);
		server.pick(11, 5, 1, 0);
		server.spawn(12, "Bucket", 30, 30, 5);
		// Slot -1 with 16 as the last argument puts the bucket in the hand; equipping the axe
		// later also sends 16.
		server.pick(12, 5, -1, 16);
		server.spawn(24, "Chest", 31, 30, -1);
		server.spawn(26, "Log", 31, 30, 24);
		server.spawn(27, "Bush", 29, 31, -1);
		server.spawn(28, "Berry", 29, 31, 27);
		// The screen must exist before C.hud is read; the 12 frames let the HUD lay out from the
		// spawned states.
		client.screen();
		hud = C.hud;
		frames(12);
	}

	<T> T sent(int type) {
		// A wrong message type fails here as an assertion, before the unchecked cast reaches the
		// caller's variable.
		assertEquals(type, (int) server.types.get(server.types.size() - 1));
		return (T) server.last;
	}

	/**
	 * Dropping on the world aims 10 px above the finger.
	 */
	static Vector2 ground(float x, float y) {
		return at(x, y).add(0, 10);
	}

	static InventoryButton slot(InventoryWindow window, int slot) {
		// A button is matched by its inventory slot index, not by its position in the panel.
		return find(window.itemsPanel, InventoryButton.class, b -> b.slot.slot == slot);
	}

	BuildItemButton recipe(String name) {
		// A recipe button is picked by any label inside it whose text equals the name, so the
		// nested find searches each button's own children.
		return find(hud.buildWindow, BuildItemButton.class,
				b -> find(b, Label.class, l -> l.getText().toString().equals(name)) != null);
	}

	/**
	 * The player scrolls the recipes to the top (0) or the end (1).
	 */
	void scroll(float to) {
		ScrollPane list = find(hud.buildWindow, ScrollPane.class, p -> true);
		list.setScrollPercentY(to);
		// Applying the scroll at once, with no animation, puts the button where the next tap
		// lands; the frame then lays the list out.
		list.updateVisualScroll();
		frames(1);
	}

	/**
	 * The server opens a container a view asked for with its view reaction.
	 */
	void view(int id) {
		// The VIEW reaction sends an Act of type 21; the same object is reused with action set to
		// 3 and received back as the server's answer.
		Hud.VIEW.execute(C.entities.get(id));
		Act act = sent(21);
		act.action = 3;
		server.receive(21, act);
		frames(1);
	}

	static String transfer(Transfer t) {
		// All five transfer fields go into one space-separated string, so one comparison checks
		// them all.
		return t.fromId + " " + t.fromSlot + " " + t.toId + " " + t.toSlot + " " + t.amount;
	}

	static String equip(Equip e) {
		return e.itemId + " " + e.equipSlot;
	}

	@Test
	public void bagStashCollectAndDragsBetweenBagHandStashAndGround() {
		// The backpack button opens the player's bag in the INVENTORY state.
		tap(hud.backPackButton);
		assertEquals(Hud.WindowState.INVENTORY, hud.getWindowState());
		// A tap equips the axe, eats the berry; a drag drops the axe or puts it in the hand.
		tap(slot(hud.inventoryPlayer, 0));
		frames(1);
		assertEquals("10 16", equip(sent(24)));
		tap(slot(hud.inventoryPlayer, 1));
		frames(1);
		Modify eat = sent(29);
		// Eating sends a Modify in which the player is both the id and the modifier and the berry,
		// 11, is the target.
		assertEquals("5 5 11", eat.id + " " + eat.modifierId + " " + eat.targetId);
		drag(at(slot(hud.inventoryPlayer, 0)), ground(33, 31));
		Drop drop = sent(25);
		// ground(33, 31) lands on world cell 33, 31 because of the 10 px lift, so the axe, 10,
		// drops exactly there.
		assertEquals("10 33 31", drop.targetId + " " + drop.x + " " + drop.y);
		drag(at(slot(hud.inventoryPlayer, 0)), at(hud.handButton));
		assertEquals("10 16", equip(sent(24)));
		// The bucket in hand goes to the bag, or to the ground.
		EquippedItemButton hand = find(hud.stage.getRoot(), EquippedItemButton.class, b -> true);
		drag(at(hand), at(hud.backPackButton));
		// Dragging the hand item onto the backpack sends an Equip with slot 0.
		assertEquals("12 0", equip(sent(24)));
		drag(at(hand), ground(28, 31));
		drop = sent(25);
		assertEquals("12 28 31", drop.targetId + " " + drop.x + " " + drop.y);

		view(24);
		assertEquals(Hud.WindowState.TRANSFER, hud.getWindowState());
		// Taps move one item between stash and bag (-1: the player, any slot), drags to a slot.
		tap(slot(hud.inventorySelected, 0));
		frames(1);
		assertEquals("24 0 -1 -1 1", transfer(sent(27)));
		tap(slot(hud.inventoryPlayer, 1));
		frames(1);
		// Tapping bag slot 1 moves one berry from the player, 5, into the chest, 24, at any slot
		// (-1).
		assertEquals("5 1 24 -1 1", transfer(sent(27)));
		drag(at(slot(hud.inventoryPlayer, 0)), at(slot(hud.inventorySelected, 3)));
		assertEquals("5 0 24 3 1", transfer(sent(27)));
		frames(10); // till the icons of the moves have flown
		drag(at(slot(hud.inventorySelected, 0)), at(hud.backPackButton));
		// Dragging a stash item onto the backpack sends an Act on the log, 26, not a Transfer.
		assertEquals(26, ((Act) sent(21)).targetId);

		view(27);
		assertEquals(Hud.WindowState.COLLECT, hud.getWindowState());
		// Only a filled slot is tapped; the pick Act carries action 2 and the berry, 28, as
		// target.
		tap(find(hud.collectWindow, CollectWindow.SlotButton.class, b -> b.item != null));
		Act pick = sent(21);
		assertEquals("2 28", pick.action + " " + pick.targetId);
	}

	@Test
	public void windowsShowAllTheyHoldAndCountSpeedClicksAfresh() {
		// The chest's action panel stays shown over the bag.
		C.selected = C.entities.get(24);
		// The chest must be selected and the action window updated before the bag opens, so the
		// panel exists to stay over it.
		hud.actionWindow.update();
		tap(hud.backPackButton);
		assertTrue(hud.actionWindow.hasParent());
		// Two logs, which a speed click does nothing with: the next tap counts from the full stack.
		for (int id = 13; id <= 14; id++) {
			// Both logs go into bag slot 2, so the stack count reads 2.
			server.spawn(id, "Log", 30, 30, 5);
			server.pick(id, 5, 2, 0);
		}
		frames(6);
		Label count = find(slot(hud.inventoryPlayer, 2), Label.class, l -> true);
		// Each tap leaves the count at 2; the 6 frames between taps keep the second tap from
		// joining the first.
		for (int i = 0; i < 2; i++) {
			tap(slot(hud.inventoryPlayer, 2));
			assertEquals("2", count.getText().toString());
			frames(6);
		}
		// A bucket's four slots take two whole rows of its window.
		server.spawn(15, "Bucket", 29, 30, -1);
		// One frame lets the client create bucket 15 before view looks it up in C.entities.
		frames(1);
		view(15);
		assertEquals(Hud.WindowState.COLLECT, hud.getWindowState());
		// No slot button lies below y = 0, so all four slots fit inside the window.
		assertEquals(null, find(hud.collectWindow, CollectWindow.SlotButton.class, b -> b.getY() < 0));
	}

	@Test
	public void aMapInTheHandOpensTheMap() {
		// Moving the bucket to bag slot 2 frees the hand for the map, which is placed there with
		// hand slot 16.
		server.pick(12, 5, 2, 0);
		server.spawn(13, "Map", 30, 30, 5);
		server.pick(13, 5, -1, 16);
		frames(2);
		tap(find(hud.stage.getRoot(), EquippedItemButton.class, b -> true));
		assertEquals(Hud.WindowState.MAP, hud.getWindowState());
	}

	@Test
	public void buildCraftLevelCharacterAndStore() {
		// The craft button opens the BUILD state; the Campfire price is the label made only of
		// digits.
		tap(hud.craftButton);
		assertEquals(Hud.WindowState.BUILD, hud.getWindowState());
		BuildItemButton campfire = recipe("Campfire");
		String price = find(campfire, Label.class, l -> l.getText().toString().matches("\\d+")).getText().toString();
		tap(campfire);
		assertEquals(Hud.WindowState.NONE, hud.getWindowState());
		assertEquals("Campfire", hud.craftButton.recipeHolder.dna.name);
		assertEquals(hud.craftButton.recipeHolder.recipe.price + "", price);
		// Dragged into the world, the selected recipe is built there, paid with the balance.
		drag(at(hud.craftButton), ground(33, 33));
		// The build goes out as a Craft of type 23 at the cell the drag ended on.
		Craft craft = sent(23);
		// Worked fields: crafter 5 crafts dna 61 at 33, 33, amount 1, with 30 credits.
		assertEquals("5 5 61 33 33 1 30", craft.id + " " + craft.crafterId + " " + craft.dnaToCraftId + " " + craft.x
				+ " " + craft.y + " " + craft.amount + " " + craft.credits);

		// The spear, on the last row the player scrolls down to, waits for level 2.
		for (int level = 1; level <= 2; level++) {
			// A WorldState of type 16 sets the player level; level 1 runs first, then level 2.
			WorldState world = new WorldState();
			world.level = level;
			server.receive(16, world);
			frames(1);
			// != and == share one precedence and bind left to right, so this tests that the "Level
			// 2" label exists exactly when level is 2.
			assertTrue(find(hud.xpMeter, Label.class, l -> l.getText().toString().equals("Level 2")) != null == (level == 2));
			tap(hud.craftButton);
			scroll(1);
			tap(recipe("Spear"));
			// At level 1 the tap on Spear leaves Campfire selected; at level 2 Spear is taken.
			assertEquals(level == 2 ? "Spear" : "Campfire", hud.craftButton.recipeHolder.dna.name);
			// Closing the window here makes the next craft button tap open BUILD again.
			hud.setWindowState(Hud.WindowState.NONE);
		}

		// A crafter's window (only the player crafts here) crafts at the crafter, picked up at once.
		C.selected = C.player;
		// RECIPES sends a Recipes message of type 22; receiving it back opens the CRAFT state.
		Hud.RECIPES.execute(C.player);
		Recipes recipes = sent(22);
		server.receive(22, recipes);
		assertEquals(Hud.WindowState.CRAFT, hud.getWindowState());
		scroll(0);
		tap(recipe("Axe"));
		frames(1);
		craft = sent(23);
		// The crafter's craft is placed at the player's own cell, 30, 30, with pick set, so the
		// item is picked up at once.
		assertEquals("5 Axe 30 30 1 true", craft.crafterId + " " + DnaMap.get(craft.dnaToCraftId).name + " "
				+ craft.x + " " + craft.y + " " + craft.amount + " " + craft.pick);

		List<Button> buttons = new ArrayList<>();
		tap(hud.charButton);
		// add always returns true, so the predicate never matches; find visits every button in the
		// character window and collects them in order. Indexes 2, 4 and 5 refer to that order.
		find(hud.charWindow, Button.class, b -> !buttons.add(b));
		find(hud.charWindow, TextField.class, f -> true).setText("Alice");
		tap(buttons.get(4)); // Resume
		// Resume sends a CharState of type 10 carrying the name typed into the field.
		CharState name = sent(10);
		assertEquals("5 Alice", name.id + " " + name.name);
		tap(hud.charButton);
		tap(buttons.get(2)); // Player3
		// A skin button sends a DnaState of type 9 with the chosen dna.
		DnaState skin = sent(9);
		assertEquals("5 Player3", skin.id + " " + skin.dna.name);

		tap(hud.creditsButton);
		tap(find(hud.creditStoreWindow, CreditStoreWindow.BuyButton.class, b -> true));
		// One purchase brings the credit balance to 30.
		assertEquals(30, C.credits.balance());

		tap(hud.charButton);
		tap(buttons.get(5)); // Save and quit
		// Save and quit sets saveOnStop and stops the session, which writes the log line checked
		// next.
		assertTrue(C.session.saveOnStop);
		assertTrue(console.log.contains("[V] Session stopping"));
	}
}
