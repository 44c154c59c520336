/*
 * Holds one running world: its terrain grid, its WorldState clock and its Entities. loadOrGenerate
 * reads the state and entity files through WorldStateDao and EntityDao, and generates a fresh
 * world when that fails; the generated world then saves itself. Both paths initialise the shared
 * S.pathFinder before building Entities. update drives entity updates, the minute clock and
 * periodic random spawning, and also carries out saves requested through save. During generation,
 * drawEntity collects spawner cells in terrainSpawners, which createSpawnedEntities then consumes.
 */
package com.pridanix.server.world;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.assets.SharedAssets;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Node;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.core.types.Surface;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entities;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.data.Visitor;
import fabrica.ge.files.File;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class World {

	/**
	 * Static entities are those whose DNA speed is 0 and dynamic ones move; ENTITY_TYPE_ALL makes
	 * generateEntity accept either kind.
	 */
	static final int ENTITY_TYPE_STATIC = 0;
	static final int ENTITY_TYPE_DYNAMIC = 1;
	static final int ENTITY_TYPE_ALL = 2;

	/**
	 * Amount of accumulated dt between random spawn attempts; the timer resets to 0 once it passes
	 * this value.
	 */
	static final float RANDOM_SPAWN_RATE = 60f;

	public final String name;
	public final Terrain terrain;
	public final int size;

	public WorldState worldState;
	public Entities entities;

	public boolean loading;
	public float timeScale = 1f;
	public int generationProgress;

	
	/**
	 * Pending save retries: save sets 3, doSave sets 0 on success and subtracts 1 on an exception,
	 * so a save that keeps failing is retried on at most three update or updatePaused calls.
	 */
	private int requestSaveAttempts;

	/**
	 * True only during the static phase of generate, before dynamic entities are created.
	 */
	public boolean spawnOnlyStaticEntities;

	private float randomSpawnTimer;
	private float minuteTime;
	/**
	 * Terrain cells whose DNA has spawn data, recorded during the static pass and emptied again by
	 * createSpawnedEntities.
	 */
	private final ArrayList<PositionState> terrainSpawners;

	/**
	 * The terrain comes from SharedAssets by world name, and size is its side length, used for
	 * both width and height. loading stays true until loadOrGenerate finishes.
	 */
	public World(String name) {

		this.name = name;
		terrain = SharedAssets.terrains.get(name);
		size = terrain.size;

		worldState = new WorldState();
		terrainSpawners = new ArrayList<PositionState>();
		loading = true;
	}

	public void loadOrGenerate() {

		if (!load())
			generate();

		loading = false;
	}

	/**
	 * Finds the character by a linear search of entities.items, skipping null slots and entities
	 * without a CharState. A new character is created only when no match exists, and the
	 * connection flags below are set in both cases.
	 */
	public Entity initPlayer(String username) {

		Entity player = null;
		for (Entity entity : entities.items)
			if (entity != null && entity.charState != null) {
				if (username.equals(entity.charState.username)) {
					player = entity;
					break;
				}
			}

		if (player == null) {
			// create new character
			String[] players = { "Player1", "Player2", "Player3", "Player4" };
			// MathUtils.random(3) is inclusive, returning 0 to 3, so each of the four names can be
			// chosen.
			int random = MathUtils.random(3);

			player = entities.create(DnaMap.get(players[random]));

			CharState charState = new CharState();
			charState.name = "Player";
			charState.username = username;
			player.setCharState(charState);

			PositionState positionState = new PositionState();
			// A new character is placed on some other session's player when one exists; only
			// otherwise is findSpawnLocation used, and if that also fails the position stays at
			// its defaults.
			Session randomSession = S.sessions.getRandomSession();
			if (randomSession != null && randomSession.player != null) {
				positionState.x = randomSession.player.posX;
				positionState.y = randomSession.player.posY;
			} else
				findSpawnLocation(player, positionState);
			player.setPositionState(positionState);
			Ge.log.v("New player created ("+player.charState.name+" as "+player.dnaState.dna.name+") at "+player.positionState.x+":"+player.positionState.y);
		} else {
			Ge.log.v("Loaded player ("+player.charState.name+" as "+player.dnaState.dna.name+") at "+player.positionState.x+":"+player.positionState.y);

			// Only an existing character has its inventory loaded; a new one starts with an empty
			// inventory.
			entities.loadInventory(player);
		}

		player.controlled = true;
		player.connected = true;
		player.requestBroadcastContainer = true;
		player.requestBroadcastStates = true;

		return player;
	}

	public void generate() {

		Ge.log.v("Generating new world of size: " + size);

		worldState = new WorldState();
		worldState.time = 8 * 60; // start at 08:00
		timeScale = 1;

		generationProgress = 0;

		spawnOnlyStaticEntities = true;
		
		generationProgress = 10;
		
		// The path finder must be initialised before Entities is built around it, and S.world is
		// set first because code such as findSpawnLocation reads S.world rather than this.
		S.pathFinder.init(terrain);
		S.world = this;
		entities = new Entities(size, S.pathFinder);
		
		terrainSpawners.clear();
		
		// The static pass also fills terrainSpawners, so it must run before createSpawnedEntities.
		createEntities(ENTITY_TYPE_STATIC);
		
		generationProgress = 20;
		
		createSpawnedEntities();
		
		generationProgress = 30;

		int evolveTicks = 10000;
		Ge.log.v("Evolving the static world " + evolveTicks + " times...");
		
		entities.update(1);

		for (int tick = 0; tick < evolveTicks; tick++) {
			entities.evolve();
			// Progress runs from 30 up to 79 in the loop; for example tick 5000 gives 30 +
			// 5000*50/10000 = 55.
			generationProgress = 30+tick*50/evolveTicks;
		}
		Ge.log.v("Static entities generated: "+entities.size);

		spawnOnlyStaticEntities = false;
		
		createEntities(ENTITY_TYPE_DYNAMIC);
		
		generationProgress = 90;
		
		// Each spawn element anywhere in the map XML names a DNA and a cell. The type is chosen
		// from the DNA speed so that generateEntity never rejects it.
		File file = Ge.files.internal("data/maps/"+name+".xml");
		if (file.exists()){
			try {
				XmlReader xmlReader = new XmlReader();
				Array<XmlReader.Element> entitiesToSpawn = xmlReader.parse(file.read())
						.getChildrenByNameRecursively("spawn");
				
				for (XmlReader.Element child : entitiesToSpawn){
					Dna dna = DnaMap.get(child.getAttribute("dna"));
					
					int x = child.getIntAttribute("x");
					int y = child.getIntAttribute("y");
					
					int type = dna.speed > 0 ? ENTITY_TYPE_DYNAMIC : ENTITY_TYPE_STATIC;
					Entity e = generateEntity(dna, x, y, type);
					
					Ge.log.v("Map spawned: "+e);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Ge.log.v("World generated: " + name+" with "+entities.size+" entities");

		// Writing immediately means the next start finds both data files and takes the load path
		// instead.
		doSave();
		generationProgress = 100;
	}

	/**
	 * Returns true only when both data files exist and reading finishes without an exception. Any
	 * exception returns false, so loadOrGenerate then rebuilds the world with generate. If the
	 * state file yields several items, the last one wins.
	 */
	private boolean load() {

		final WorldStateDao worldStateDao = WorldStateDao.create(name);
		final EntityDao entityDao = EntityDao.create(name);

		if (worldStateDao.exists() && entityDao.exists())
			try {

				Ge.log.v("Loading world: " + name + "...");

				worldState = null;
				worldStateDao.open(new Visitor<WorldState>() {

					@Override
					public void visit(WorldState item) {
						worldState = WorldState.copy(item, new WorldState());
					}
				});
				worldStateDao.close();
				
				// No item was visited, so an empty WorldState is used rather than leaving the
				// field null.
				if (worldState == null){
					Ge.log.e("WARNING! Unable to load world state!");
					worldState = new WorldState();
				}
				
				S.pathFinder.init(terrain);
				entities = new Entities(size, S.pathFinder);

				entityDao.open(new Visitor<Entity>() {

					@Override
					public void visit(Entity item) {
						entities.load(item);
						// Each loaded entity records its density in the path finder at its stored
						// cell, in the same way generation does.
						S.pathFinder.updateDensity(item, item.positionState.x, item.positionState.y);
					}
				});
				entityDao.close();

				// Runs once, after every entity has been loaded.
				entities.afterLoad();
				
				Ge.log.v("World entities loaded: "+entities.size);

				Ge.log.v("World loaded: " + name);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		return false;
	}

	// SAVE METHODS

	public void save() {

		// Only requests a save; the actual write happens on the next update or updatePaused call.
		requestSaveAttempts = 3;
	}

	/**
	 * Writes the state file first and then every entity slot up to entities.size. Success clears
	 * the pending retries.
	 */
	public void doSave() {

		final WorldStateDao worldStateDao = WorldStateDao.create(name);
		final EntityDao entityDao = EntityDao.create(name);

		try {

			Ge.log.v("Saving world: " + name + "...");

			// An empty WorldState is written instead of failing, so a state record is always
			// present.
			if (worldState == null){
				worldState = new WorldState();
				Ge.log.v("WorldState not created for: " + name + "...");
			}

			worldStateDao.add(worldState);
			worldStateDao.save();
			worldStateDao.close();

			// save entities
			for (int i = 0; i < entities.size; i++) {
				entityDao.add(entities.items[i]);
			}

			entityDao.save();
			entityDao.close();

			Ge.log.v("World saved: " + name);

			requestSaveAttempts = 0;
		} catch (Exception e) {
			e.printStackTrace();

			requestSaveAttempts--;
		}
	}

	// UPDATE

	public void updatePaused() {

		if (requestSaveAttempts > 0)
			doSave();
	}

	public void update(float dt) {

		if (requestSaveAttempts > 0)
			doSave();

		if (entities != null) {

			// timeScale is a float, so fractional values round up: 2.5 runs three iterations (0, 1
			// and 2 are each below 2.5), and each iteration applies the full dt.
			for (int i = 0; i < timeScale; i++) {

				entities.update(dt);

				// increase world time
				minuteTime += dt;
				// The remainder is discarded when the timer resets. With dt 0.6 the timer goes
				// 0.6, then 1.2, which triggers one minute and resets to 0, so one world minute
				// passes every two frames. Each minute is broadcast to all sessions.
				if (minuteTime > 1) {
					minuteTime = 0;

					worldState.increaseMinute();
					S.sessions.broadcast(M.WORLD_STATE,
							worldState);
				}

				randomSpawnTimer += dt;
				if (randomSpawnTimer > RANDOM_SPAWN_RATE) {
					randomSpawnTimer = 0;

					spawnRandomEntity();
				}
			}
		}

	}

	// UTIL METHODS

	public Dna terrainAt(int x, int y) {
		// Terrain data is indexed by row first, so y comes before x.
		return DnaMap.get(terrain.data[y][x]);
	}

	/**
	 * First looks for the nearest active entity whose DNA is in the killed entity's respawn list,
	 * comparing squared distances. If there is none, it scans one random map line from an edge.
	 * Returns false and leaves positionState untouched when both searches fail.
	 */
	public boolean findSpawnLocation(Entity killed, PositionState positionState) {

		boolean found = false;

		// find nearest respawner
		if (killed.dna.respawn != null && killed.dna.respawn.dnas.length > 0) {

			short[] respawnerDnas = killed.dna.respawn.dnas;
			Set<Dna> respawners = new HashSet<Dna>();
			for (int i = 0; i < respawnerDnas.length; i++)
				respawners.add(DnaMap.get(respawnerDnas[i]));

			float closestDistance = Float.MAX_VALUE;
			Entity closestRespawner = null;
			for (int i = 0; i < S.world.entities.size; i++) {
				Entity entity = S.world.entities.items[i];
				if (entity == null || !entity.active || entity.dna == null)
					continue;

				if (respawners.contains(entity.dna)){
					float dst2 = killed.dst2(entity);

					// The null check makes sure the first respawner found is taken even before any
					// distance has been recorded.
					if (closestRespawner == null || dst2 < closestDistance) {
						closestDistance = dst2;
						closestRespawner = entity;
					}
				}
			}

			if (closestRespawner != null) {
				positionState.x = closestRespawner.posX;
				positionState.y = closestRespawner.posY;
				positionState.terrainDna = (short) S.world
						.terrainAt(positionState.x, positionState.y).id;
				found = true;
			}
		}

		// if no respawner is found, scan a random line from the map edge for a matching surface
		if (!found) {
			int tx = -1;
			int ty = -1;
			int range = size / 4;
			// The scan line stays in the middle half of the map; with size 256, range is 64 and
			// lat falls between 64 and 192.
			int lat = size / 2 + MathUtils.random(-range, range);
			int dir = MathUtils.random(0, 3);

			Dna dna = null;

			if (dir == 0) { // TOP->DOWN
				for (int y = 0; y < size; y++) {
					dna = terrainAt(lat, y);
					// The first cell along the line whose surface matches 6 is taken, so the spawn
					// lands on the first match inward from that edge.
					if (Surface.match(dna.surface, 6)) {
						tx = lat;
						ty = y;
						break;
					}
				}

			} else if (dir == 1) { // BOTTOM->UP
				for (int y = size - 1; y >= 0; y--) {
					dna = terrainAt(lat, y);
					if (Surface.match(dna.surface, 6)) {
						tx = lat;
						ty = y;
						break;
					}
				}
			} else if (dir == 2) { // LEFT->RIGHT
				for (int x = 0; x < size; x++) {
					dna = terrainAt(x, lat);
					if (Surface.match(dna.surface, 6)) {
						tx = x;
						ty = lat;
						break;
					}
				}
			} else if (dir == 3) { // RIGHT->LEFT
				for (int x = size - 1; x >= 0; x--) {
					dna = S.world.terrainAt(x, lat);
					if (Surface.match(dna.surface, 6)) {
						tx = x;
						ty = lat;
						break;
					}
				}
			}

			// dna holds the last cell scanned, but it is only used when a match set tx and ty, so
			// it is then the matching cell's DNA.
			if (tx != -1 && ty != -1 && dna != null) {
				positionState.x = tx;
				positionState.y = ty;
				positionState.terrainDna = (short) dna.id;

				found = true;
			}
		}

		return found;
	}

	// GENERATION METHODS

	private void createEntities(int entityType) {

		// Only cells whose path-finder node density is at most 75 are tried. Each placed entity
		// records its density at its cell.
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++) {
				Dna dna = DnaMap.get(terrain.data[y][x]);
				Node node = S.pathFinder.nodes[y][x];

				if (node.dna.density <= 75) {
					Entity entity = drawEntity(x, y, dna, entityType);
					if (entity != null)
						S.pathFinder.updateDensity(entity, x, y);
				}
			}
	}

	// spawns entities on terrain as needed
	private Entity drawEntity(int wx, int wy, Dna dna, int entityType) {

		// A generated entity needs two random rolls: a 10% chance to pick a random generate DNA,
		// then MathUtils.random(100), which returns 0 to 100, at or below the sprout's abundancy.
		// With abundancy 50 that is 51 of 101 values, so about 5% overall. A cell that produces an
		// entity returns early and is never recorded as a spawner.
		if (dna.generate != null && MathUtils.random() > 0.9f) {
			int r = MathUtils.random(0, dna.generate.dnas.length - 1);
			Dna sprout = DnaMap.get(dna.generate.dnas[r]);

			if (MathUtils.random(100) <= sprout.abundancy)
				return generateEntity(sprout, wx, wy, entityType);
		}
		
		if (entityType == ENTITY_TYPE_STATIC && dna.spawn != null) {
			PositionState positionState = new PositionState();
			positionState.terrainDna = (short) dna.id;
			positionState.set(wx, wy);
			terrainSpawners.add(positionState);
		}

		return null;
	}

	/**
	 * Returns null when the DNA does not fit the requested type, and ENTITY_TYPE_ALL accepts every
	 * DNA. A DNA with activeHours starts asleep, and tickCount is randomised from 0 to 59.
	 */
	private Entity generateEntity(Dna dna, int x, int y, int entityType) {

		Entity entity = null;

		boolean defaultAwake = true;

		if (entityType == ENTITY_TYPE_STATIC && dna.speed > 0
				|| entityType == ENTITY_TYPE_DYNAMIC && dna.speed == 0)
			return entity;

		entity = entities.create(dna, x, y);
		entity.awake = dna.activeHours != null ? false : defaultAwake;
		entity.tickCount = MathUtils.random(59);

		if (dna.starve) {
			// Starving DNAs begin between half and full health and stamina; for example, maxHealth
			// 100 gives 50 to 100.
			entity.lifeState.health = (short) MathUtils.random(
					dna.maxHealth / 2, dna.maxHealth);
			entity.lifeState.stamina = (short) MathUtils.random(
					dna.maxStamina / 2, dna.maxStamina);

			entity.setLifeState(entity.lifeState);
		}
		
		// One random createWith DNA is created on the same cell and equipped in EquipSlot.RIGHT_HAND.
		if (dna.createWith.length > 0){
			int dnaId = dna.createWith[MathUtils.random(dna.createWith.length-1)];
			Dna childDna = DnaMap.get(dnaId);
			Entity item = entities.create(childDna, x, y);
			
			entity.equip(item, EquipSlot.RIGHT_HAND);
		}

		return entity;
	}

	// spawn entity on top of terrain
	private void createSpawnedEntities() {

		// Shuffling spreads the unconditional quota across the map instead of filling it in scan
		// order. Counts are kept per sprout DNA across all spawner cells, while the quota comes
		// from the current terrain's spawn range.
		Collections.shuffle(terrainSpawners);
		
			HashMap<Dna, Integer> countMap = new HashMap<Dna, Integer>();

			for (PositionState pos : terrainSpawners) {
				Dna dna = DnaMap.get(pos.terrainDna);

				int r = MathUtils.random(0, dna.spawn.dnas.length - 1);
				Dna sprout = DnaMap.get(dna.spawn.dnas[r]);
				Integer amount = countMap.get(sprout);
				if (amount == null)
					amount = new Integer(0);

				boolean spawn = false;
				// The first range spawns of a sprout always happen; after that each one succeeds
				// only with a chance of abundancy percent. With range 3, the first three cells
				// that pick a sprout each get one.
				if (amount < dna.spawn.range)
					spawn = true;
				else if (MathUtils.random(1, 100) <= sprout.abundancy)
					spawn = true;

				if (spawn) {
					Entity entity = generateEntity(sprout, pos.x, pos.y,
							ENTITY_TYPE_ALL);

					amount++;
					countMap.put(sprout, amount);

					Ge.log.v("Terrain spawned " + entity + " - total: "
							+ amount);
				}
			}
			
		// Cleared so that spawner cells are consumed only once.
		terrainSpawners.clear();
	}

	/**
	 * Tries a single random cell. A spawn needs node density at most 75, generate data on the
	 * terrain, no container on the terrain DNA, and a successful abundancy roll.
	 */
	private void spawnRandomEntity() {

		int x = MathUtils.random(0, size - 1);
		int y = MathUtils.random(0, size - 1);

		Dna dna = DnaMap.get(terrain.data[y][x]);
		Node node = S.pathFinder.nodes[y][x];

		if (node.dna.density <= 75 && dna.generate != null) {
			int r = MathUtils.random(0, dna.generate.dnas.length - 1);
			Dna sprout = DnaMap.get(dna.generate.dnas[r]);

			if (dna.container == null
					&& MathUtils.random(100) <= sprout.abundancy) {

				Entity entity = generateEntity(sprout, x, y, ENTITY_TYPE_ALL);

				Ge.log.v("Random spawn " + entity + " @ " + x + ":" + y);
			}
		}
	}
}
