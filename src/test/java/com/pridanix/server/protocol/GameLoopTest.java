/*
 * Joins a client through ProtocolBase and drives the game loop to check spawning, generation,
 * morphing, death, respawn, enemy waves, fleeing and world time. Entity fields are changed on the
 * game thread through onGame or runQueue. The client waits for messages by their code with a
 * predicate, and the time scale is raised or lowered to control how fast ticks come.
 */
package com.pridanix.server.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The game loop's own rules on the shipped DNA, as a joined client sees them. An entity evolves
 * once a cycle of 60 groups; the world's time scale makes the cycles short, and an entity's tick
 * count is set just before the tick its rule waits for.
 */
public class GameLoopTest extends ProtocolBase {

	/**
	 * Health is set to 0 while stamina is kept as it is.
	 */
	private static void kill(Entity e) throws InterruptedException {
		life(e, 0, e.lifeState.stamina);
	}

	/** The totem switched on starts a wave. */
	private static Entity switchTotem() throws InterruptedException {
		return onGame(() -> {
			Entity totem = find("Totem");
			totem.switchDna();
			return totem;
		});
	}

	@Test public void spawnGenerateAndMorphComeOnTheirTicks() throws Exception {
		startGame();
		Client alice = join("alice");
		run("ts 100");
		final Entity burrow = find("Burrow");
		// on free grass north of the tent
		final Entity bush = create("Bush", free("Bush", alice.player.posX - 3, alice.player.posY - 3));
		final Entity sapling = create("Sapling", free("Tree", alice.player.posX + 3, alice.player.posY - 3));
		// The sapling is set just below the tick its morph waits for.
		onGame(() -> sapling.tickCount = 99);
		// a spawn or a generation only comes with the odds of the child's abundancy
		await("spawned and generated", () -> {
			// The tick counts are queued again on every poll, because a spawn or a generation can
			// miss its odds and the tick has to come round again.
			S.game.runQueue.add(() -> {
				burrow.tickCount = 19;
				bush.tickCount = 29;
			});
			return find("Rabbit") != null && bush.getContainer().size() > 0;
		});
		Entity rabbit = find("Rabbit");
		alice.await(9, (DnaState s) -> s.id == rabbit.id && s.dna.name.equals("Rabbit"));
		assertEquals("Berry", bush.getContainer().get(0).dna.name);
		alice.await(13, (LifeState l) -> l.id == bush.id && l.container == 1);
		alice.await(9, (DnaState s) -> s.id == sapling.id && s.dna.name.equals("Tree"));
	}

	@Test public void deathSplitsATreeAndRespawnsThePlayer() throws Exception {
		startGame();
		Client alice = join("alice");
		final Entity tree = create("Tree", alice.player.posX + 3, alice.player.posY - 3);
		// The dead tree leaves the world, and two Log entities must appear within distance 2 of
		// where it stood.
		kill(tree);
		alice.await(2, (Leave l) -> l.charId == tree.id);
		List<Integer> logs = new ArrayList<>();
		for (DnaState s : alice.<DnaState>all(9)) if (s.dna.name.equals("Log") && S.world.entities.get(s.id).dst(tree) < 2) logs.add(s.id);
		assertEquals(2, logs.size());

		// the player dies away from the tent: the backpack is dropped, and the player comes back at the tent
		final Entity tent = find("Tent");
		final Entity log = give(alice.player, "Log");
		// The position change is made on the game thread, and the test then waits until the
		// player's fields show it.
		onGame(() -> {
			PositionState away = new PositionState();
			away.set(tent.posX + 2, tent.posY + 3);
			alice.player.setPositionState(away);
			return away;
		});
		await("moved", () -> alice.player.posY == tent.posY + 3);
		alice.clear();
		kill(alice.player);
		alice.await(21, (Act a) -> a.id == alice.id && a.action == 14);
		alice.await(21, (Act a) -> a.id == alice.id && a.action == 17);
		alice.await(14, (PickState p) -> p.id == log.id && p.parentId == -1);
		alice.await(11, (PositionState p) -> p.id == alice.id && p.x == tent.posX && p.y == tent.posY);
		// The respawned player comes back with exactly the DNA's maxHealth.
		assertEquals(alice.player.dna.maxHealth, alice.<LifeState>await(13, l -> l.id == alice.id && l.health > 0).health);
	}

	@Test public void aWaveSpawnsItsEnemiesAndRaisesTheLevelWhenBeaten() throws Exception {
		// a wave left running when its world stops ends with it
		startGame();
		// A wave is started and then left running through stop-game and build, so the fresh start
		// after them must begin with no wave.
		switchTotem();
		run("stop-game");
		run("build");
		startGame();
		Client alice = join("alice");
		final Entity totem = switchTotem();
		// Switching the totem on makes it the logic's waveStarter.
		assertEquals(totem, S.logic.waveStarter);
		// a squad at each portal: a leader and five troopers of the enemies up to the world's level
		List<Entity> enemies = new ArrayList<>();
		for (int i = 0; i < S.world.entities.size; i++) {
			Entity e = S.world.entities.items[i];
			if (e.active && e.enemy) enemies.add(e);
		}
		// Two portals, each with a squad of one leader and five troopers, give 12 enemies, two of
		// which are CrabKing leaders.
		assertEquals(12, enemies.size());
		assertEquals(2, enemies.stream().filter(e -> e.dna.name.equals("CrabKing")).count());
		alice.await(16, (WorldState w) -> w.wave);
		// far from the player, they are known by a query
		EntityQuery query = new EntityQuery();
		query.id = alice.id;
		// One query is sent per enemy, and each is answered with that enemy's DnaState.
		for (Entity e : enemies) {
			query.entityId = e.id;
			alice.send(8, query);
			alice.await(9, (DnaState s) -> s.id == e.id && s.dna.name.startsWith("Crab"));
		}

		// Killing every enemy ends the wave. The level rises from 1 to 2, and the totem goes back
		// to its Totem DNA.
		for (Entity e : enemies) kill(e);
		alice.await(21, (Act a) -> a.action == 21);
		assertEquals(2, alice.<WorldState>await(16, w -> w.level == 2).level);
		alice.await(9, (DnaState s) -> s.id == totem.id && s.dna.name.equals("Totem"));
	}

	@Test public void aWaveWithNoEnemyOrNoPortalLeavesTheNextStartFree() throws Exception {
		startGame();
		// no enemy is of level 0: the wave comes with no one and is over at once
		run("xp 0");
		switchTotem();
		// The switch turns the totem into another DNA, so finding a Totem again shows that the
		// wave is over and the totem is back.
		await("wave over", () -> find("Totem") != null);
		// no portal awake: no wave comes, and the starter is let go
		assertNull(onGame(() -> {
			for (int i = 0; i < S.world.entities.size; i++) {
				Entity e = S.world.entities.items[i];
				if (e.active && e.dna.spawnWave) e.awake = false;
			}
			find("Totem").switchDna();
			return S.logic.waveStarter;
		}));
	}

	@Test public void aRabbitRunsFromAPlayerSeveralCellsAway() throws Exception {
		startGame();
		Client alice = join("alice");
		// free finds a cell usable for a Rabbit near nine cells east of the player. The rabbit
		// must end up more than one cell further east, away from the player.
		final Entity rabbit = create("Rabbit", free("Rabbit", alice.player.posX + 9, alice.player.posY + 1));
		final int x = rabbit.posX;
		// it looks around on the next tick
		onGame(() -> rabbit.longCycleTime = 0);
		await("ran", () -> rabbit.posX > x + 1);
	}

	@Test public void worldTimeIsSentAndRuns() throws Exception {
		startGame();
		Client alice = join("alice");
		// The client receives the time in minutes, so 20 hours is sent as 1200.
		run("time 20");
		alice.await(16, (WorldState w) -> w.time == 20 * 60);
		// a game minute passes every second
		alice.await(16, (WorldState w) -> w.time > 20 * 60);
	}
}
