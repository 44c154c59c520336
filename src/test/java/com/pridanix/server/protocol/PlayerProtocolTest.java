/*
 * Drives a joined player over TCP and checks what each request does to the world and which
 * messages come back. Requests are built as protocol objects and sent with their code. The test
 * then waits either for an Act reaction from a given entity or for state messages about the
 * affected entities. Some steps set the time scale to 0 so that a task stays in place while it is
 * inspected or changed on the game thread.
 */
package com.pridanix.server.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Craft;
import com.pridanix.core.api.player.Credit;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.api.player.Equip;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.api.player.Move;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.core.api.player.Transfer;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.task.ModifyTask;
import com.pridanix.server.task.RecipesTask;

import org.junit.Test;

/** What a joined player does: walk, act, modify, craft and handle items, over TCP. */
public class PlayerProtocolTest extends ProtocolBase {

	/**
	 * The Act carries the client's own id, the action as a byte and the target's id, and is sent
	 * with code 21.
	 */
	private static void act(Client c, int action, Entity target) {
		Act act = new Act();
		act.id = c.id;
		act.action = (byte) action;
		act.targetId = target.id;
		c.send(21, act);
	}

	/** Waits for the reaction (21) of entity id with code on target. */
	private static void reaction(Client c, int id, int code, int target) throws InterruptedException {
		c.await(21, (Act a) -> a.id == id && a.action == code && a.targetId == target);
	}

	/**
	 * The same Drop object serves codes 25, 26 and 28. fromSlot -1 moves only the target entity,
	 * while a slot number moves that whole slot.
	 */
	private static Drop drop(Client c, int type, Entity target, int x, int y, int fromSlot) {
		Drop drop = new Drop();
		drop.id = c.id;
		drop.targetId = target.id;
		drop.x = x;
		drop.y = y;
		drop.fromSlot = fromSlot;
		c.send(type, drop);
		return drop;
	}

	@Test public void moveWalksThePlayerThere() throws Exception {
		startGame();
		Client alice = join("alice");
		Move move = new Move();
		move.id = alice.id;
		move.x = alice.player.posX + 4;
		move.y = alice.player.posY + 2;
		// The time scale is set to 5 before the move is sent, and the player's motion is expected
		// to report a speed of 4.
		run("ts 5");
		alice.send(20, move);
		// the path's steps run from the destination back to the start
		MotionState motion = alice.await(12, m -> m.id == alice.id);
		assertEquals(4, motion.speed, 0);
		assertEquals(move.x, motion.steps[0].x, 0);
		assertEquals(move.y, motion.steps[0].y, 0);
		await("arrived", () -> alice.player.posX == move.x && alice.player.posY == move.y);
		// the position on the way is sent now and then; a query sends where the player is
		EntityQuery query = new EntityQuery();
		query.id = alice.id;
		query.entityId = alice.id;
		// The query is sent for the player's own id, which makes the server send where the player
		// currently is.
		alice.send(8, query);
		alice.await(11, (PositionState p) -> p.id == alice.id && p.x == move.x && p.y == move.y);
	}

	@Test public void actViewsPicksRotatesAndSwitches() throws Exception {
		startGame();
		run("ts 5");
		Client alice = join("alice");
		Entity chest = find("Chest");
		// The log is stored in the chest first, so viewing the chest must send its PickState with
		// the chest as the parent.
		Entity stored = give(chest, "Log");
		act(alice, 8, chest);
		reaction(alice, alice.id, 3, chest.id);
		alice.await(14, (PickState p) -> p.id == stored.id && p.parentId == chest.id);

		Entity axe = find("Axe");
		act(alice, 2, axe);
		reaction(alice, alice.id, 12, axe.id);
		alice.await(14, (PickState p) -> p.id == axe.id && p.parentId == alice.id);

		Entity sign = find("Sign");
		act(alice, 16, sign);
		reaction(alice, alice.id, 4, sign.id);
		alice.await(11, (PositionState p) -> p.id == sign.id && p.rotation == 90);

		Entity totem = find("Totem");
		act(alice, 4, totem);
		reaction(alice, alice.id, 2, totem.id);
		alice.await(9, (DnaState s) -> s.id == totem.id && s.dna.name.equals("TotemActive"));

		// an action the target's DNA lacks does nothing
		act(alice, 2, chest);
		// A refused action only shows up as a log line naming the player. The chest must still not
		// be inside any container.
		await("refused", () -> log.stream().anyMatch(l -> l.startsWith("[" + alice.player + "]   can't act on  Chest")));
		assertFalse(chest.pickState.isInsideContainer());
	}

	@Test public void modifyAttacksHealsAndConsumes() throws Exception {
		startGame();
		Client alice = join("alice");
		Client bob = join("bob");
		Entity tree = create("Tree", alice.player.posX + 2, alice.player.posY - 2);
		Modify modify = new Modify();
		modify.id = alice.id;
		modify.targetId = tree.id;
		modify.modifierId = alice.id;
		// With the player as its own modifier, the attack lowers the tree's health below 30.
		alice.send(29, modify);
		reaction(alice, alice.id, 9, tree.id);
		alice.await(13, (LifeState l) -> l.id == tree.id && l.health < 30);

		// a bandage heals another player
		life(bob.player, 40, 100);
		Entity bandage = give(alice.player, "Bandage");
		modify.targetId = bob.id;
		modify.modifierId = bandage.id;
		alice.send(29, modify);
		reaction(bob, alice.id, 15, bob.id);
		bob.await(13, (LifeState l) -> l.id == bob.id && l.health >= 60);

		// a berry eaten gives health and stamina, and is gone
		life(alice.player, 50, 50);
		Entity berry = give(alice.player, "Berry");
		modify.targetId = berry.id;
		modify.modifierId = alice.id;
		alice.send(29, modify);
		reaction(alice, alice.id, 13, berry.id);
		alice.await(13, (LifeState l) -> l.id == alice.id && l.health > 50 && l.stamina >= 70);
		alice.await(2, (Leave l) -> l.charId == berry.id);

		// an axe that is gone ends the attack
		Entity axe = give(alice.player, "Axe");
		// Time scale 0 stops the ticks, so the attack task stays current until the axe is disposed
		// on the game thread. A single manual update then leaves no task.
		run("ts 0");
		modify.targetId = create("Tree", alice.player.posX + 2, alice.player.posY - 2).id;
		modify.modifierId = axe.id;
		alice.send(29, modify);
		await("attacking", () -> alice.player.taskManager.currentTask() instanceof ModifyTask);
		assertNull(onGame(() -> {
			S.world.entities.dispose(axe.id);
			alice.player.taskManager.update(1);
			return alice.player.taskManager.currentTask();
		}));
	}

	@Test public void recipesAndCraftConsumeTheIngredients() throws Exception {
		startGame();
		// the player takes a freed id that equals Log's dna id: ids are reused; no tick takes it first
		final int logDna = DnaMap.get("Log").id;
		run("ts 0");
		// With ticks stopped, the id freed here stays free until the next join takes it.
		onGame(() -> {
			S.world.entities.dispose(logDna);
			return null;
		});
		Client alice = connect();
		alice.join("alice");
		run("ts 1");
		assertEquals(logDna, alice.joined().id);
		Recipes recipes = new Recipes();
		recipes.id = alice.id;
		recipes.crafterId = alice.id;
		alice.send(22, recipes);
		// A player with an empty container gets a list of zero DNAs.
		assertEquals(0, alice.<Recipes>await(22, r -> r.crafterId == alice.id).dnas.length);

		// Crafting the axe consumes both logs, which each produce a Leave message.
		Entity[] logs = { give(alice.player, "Log"), give(alice.player, "Log") };
		Craft craft = new Craft();
		craft.id = alice.id;
		craft.crafterId = alice.id;
		craft.dnaToCraftId = (short) DnaMap.get("Axe").id;
		craft.pick = true;
		craft.amount = 1;
		alice.send(23, craft);
		reaction(alice, alice.id, 18, alice.id);
		for (Entity log : logs) alice.await(2, (Leave l) -> l.charId == log.id);
		// the axe crafted is picked and goes to the right hand
		int axe = alice.<Act>await(21, a -> a.id == alice.id && a.action == 1).targetId;
		alice.await(14, (PickState p) -> p.id == axe && p.parentId == alice.id && p.equipped == 16);

		// a chest is placed where asked
		for (int i = 0; i < 4; i++) give(alice.player, "Log");
		craft.dnaToCraftId = (short) DnaMap.get("Chest").id;
		craft.pick = false;
		int[] free = free("Chest", alice.player.posX + 1, alice.player.posY + 1);
		craft.x = free[0];
		craft.y = free[1];
		alice.send(23, craft);
		int chest = alice.<DnaState>await(9, s -> s.dna.name.equals("Chest") && s.id != find("Chest").id).id;
		alice.await(11, (PositionState p) -> p.id == chest && p.x == craft.x && p.y == craft.y);
		await("logs used", () -> alice.player.getContainer().size() == 1);
		// a pickable item made in drop mode stays where asked
		give(alice.player, "Log");
		craft.dnaToCraftId = (short) DnaMap.get("Sandals").id;
		alice.clear();
		alice.send(23, craft);
		reaction(alice, alice.id, 18, alice.id);
		assertEquals(craft.x + ":" + craft.y, find("Sandals").posX + ":" + find("Sandals").posY);

		// a recipe short of an ingredient is refused, or bought with credits
		for (int i = 0; i < 2; i++) give(alice.player, "Log");
		craft.dnaToCraftId = (short) DnaMap.get("Campfire").id;
		craft.recipe = 1;
		craft.pick = false;
		alice.clear();
		alice.send(23, craft);
		reaction(alice, alice.id, 23, alice.id);
		// each item is paid for, as long as the credits last
		craft.credits = 20;
		craft.amount = 3;
		alice.send(23, craft);
		assertEquals(-20, alice.<Credit>await(31, c -> true).amount);
		assertEquals(3, alice.player.getContainer().size());

		// a request for a crafter that is gone ends the same task, and the game goes on
		run("ts 0");
		recipes.crafterId = create("Chest", alice.player.posX + 10, alice.player.posY).id;
		alice.send(22, recipes);
		await("walking", () -> alice.player.taskManager.currentTask() instanceof RecipesTask);
		// An id past the end of the entity array points at no entity, and the request still gets a
		// reaction to the player.
		recipes.crafterId = S.world.entities.size + 5;
		alice.clear();
		alice.send(22, recipes);
		reaction(alice, alice.id, 16, alice.id);
		run("ts 1");
		// Two game-thread round trips after ticks resume show that the game thread is still
		// processing.
		onGame(() -> null);
		onGame(() -> null);
	}

	/**
	 * The hat is put into equip slot 1 first. Equip slot 0 with toSlot 5 then takes it off into
	 * backpack slot 5.
	 */
	@Test public void itemsAreEquippedStrippedDroppedDraggedStashedAndFilled() throws Exception {
		startGame();
		Client alice = join("alice");
		Entity hat = give(alice.player, "Hat");
		Equip equip = new Equip();
		equip.id = alice.id;
		equip.itemId = hat.id;
		equip.equipSlot = 1;
		equip.toSlot = -1;
		alice.send(24, equip);
		reaction(alice, alice.id, 8, hat.id);
		alice.await(14, (PickState p) -> p.id == hat.id && p.equipped == 1);
		equip.equipSlot = 0;
		equip.toSlot = 5;
		alice.send(24, equip);
		alice.await(14, (PickState p) -> p.id == hat.id && p.equipped == 0 && p.slot == 5);

		int x = alice.player.posX, y = alice.player.posY;
		Entity wood = give(alice.player, "Log");
		// Code 25 drops the log next to the player, and code 26 drags it from there to another
		// cell.
		drop(alice, 25, wood, x + 1, y, -1);
		reaction(alice, alice.id, 11, wood.id);
		alice.await(11, (PositionState p) -> p.id == wood.id && p.x == x + 1 && p.y == y);
		drop(alice, 26, wood, x - 1, y + 1, -1);
		alice.await(11, (PositionState p) -> p.id == wood.id && p.x == x - 1 && p.y == y + 1);
		await("dragged", () -> !wood.pickState.isInsideContainer() && wood.posX == x - 1);
		// a whole slot is dropped at once
		Entity[] stack = { give(alice.player, "Log"), give(alice.player, "Log") };
		// Both logs given here go into the same slot, so dropping that slot moves both logs to the
		// cell.
		Drop slot = drop(alice, 25, stack[0], x, y + 1, stack[0].pickState.slot);
		for (Entity l : stack) alice.await(11, (PositionState p) -> p.id == l.id && p.x == slot.x && p.y == slot.y);

		Entity chest = create("Chest", x + 1, y + 1);
		Entity[] logs = { give(alice.player, "Log"), give(alice.player, "Log") };
		// toSlot -1 lets the chest place both logs taken from the player's slot.
		Transfer transfer = new Transfer();
		transfer.id = alice.id;
		transfer.fromId = alice.id;
		transfer.fromSlot = logs[0].pickState.slot;
		transfer.amount = 2;
		transfer.toId = chest.id;
		transfer.toSlot = -1;
		alice.send(27, transfer);
		reaction(alice, alice.id, 12, chest.id);
		for (Entity l : logs) alice.await(14, (PickState p) -> p.id == l.id && p.parentId == chest.id);

		Entity bucket = give(alice.player, "Bucket");
		// The bucket is equipped in the right hand on the game thread. Code 28 at the player's own
		// cell then fills it with 4 FreshWater.
		onGame(() -> alice.player.equip(bucket, EquipSlot.RIGHT_HAND));
		drop(alice, 28, bucket, x, y, -1);
		reaction(alice, alice.id, 5, bucket.id);
		alice.await(13, (LifeState l) -> l.id == bucket.id && l.container == 4);
		assertTrue(bucket.getContainer().stream().allMatch(w -> w.dna.name.equals("FreshWater")));
	}
}
