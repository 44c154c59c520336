/*
 * Tracks what the client can see around a position: visible entities sorted into draw layers,
 * mapped entities, the terrain grid and the world state. update is called with the current
 * position and frame time. The first call only sends the initial entity query. Later calls resend
 * the query after enough movement or a 20-unit timeout, and raise isDirty when the view has moved
 * far enough for the terrain. clear empties all collections so they can be refilled through add
 * and addToMap.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Layer;
import com.pridanix.client.game.hud.MiniMapTexture;
import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Messenger;

public class Vision {
	/**
	 * Both ranges are compared with squared distance, so 40 means about 6.3 units of movement and
	 * 400 means 20 units.
	 */
	static final float RANGE = 40f;
	static final float TERRAIN_RANGE = 400f;

	public boolean isDirty;
	public int viewPositionX;
	public int viewPositionY;
	public boolean worldStateChanged;
	public final Array<Entity>[] layers;
	public final int size;
	public final Layer visibleEntities;
	public final Layer mappedEntities;
	public final Terrain terrain;
	public final WorldState worldState;
	public boolean isLoading;
	
	/**
	 * Starting far outside the map makes the first real update trigger both the entity and the
	 * terrain refresh.
	 */
	Vector2 lastPos = new Vector2(-1000, -1000);	
	Vector2 lastTerrainPos = new Vector2(-1000, -1000);	
	Vector2 pos = new Vector2();
	private boolean loadingEntities;
	private EntityQuery entityQuery = new EntityQuery();
	private float timeout;

	public Vision(Terrain terrain) {
		this.size = terrain.size;
		this.terrain = terrain;
		this.visibleEntities = new Layer();
		this.mappedEntities = new Layer();
		// Has 11 layers. Layer 0 also receives every shadowed entity in addition to the entity's
		// own layer.
		this.layers = new Array[11];
		for (int i = 0; i < layers.length; i++) {
			layers[i] = new Array<Entity>();
		}
		loadingEntities = true;
		this.worldState = new WorldState();
		this.isLoading = true;
		MiniMapTexture.dispose();
		MiniMapTexture.create(terrain);
	}
	
	public void refreshVision() {
		Ge.log.v("Refreshing vision");
		// Pushing both reference points far away forces the next update to query entities and mark
		// the terrain dirty again.
		lastPos.add(-100000, -100000);
		lastTerrainPos.add(-100000, -100000);
	}

	public void update(Messenger messenger, float x, float y, float dt) {
		isLoading = true;
		// isLoading stays true after this first call and becomes false only from the next update
		// on.
		if (loadingEntities) {
			C.player.setPositionState(C.player.positionState);
			loadingEntities = false;
			entityQuery.id = C.playerId;
			entityQuery.entityId = 0;
			entityQuery.offset = 0;
			messenger.send(M.QUERY_ENTITY, entityQuery);
		} else {
			isLoading = false;
			pos.x = x;
			pos.y = y;
			// The query is resent after moving past the range or once timeout, which counts down
			// by dt from 20, has run out.
			if (lastPos.dst2(pos) >= RANGE || timeout <= 0) {
				timeout = 20;
				lastPos.set(pos);
				entityQuery.id = C.playerId;
				entityQuery.entityId = 0;
				entityQuery.offset = 0;
				messenger.send(M.QUERY_ENTITY, entityQuery);
				Ge.log.v("Vision - updating entities @ " + x + ":" + y);
			} else {
				timeout -= dt;
			}
			if (lastTerrainPos.dst2(pos) >= TERRAIN_RANGE) {
				lastTerrainPos.set(pos);
				viewPositionX = (int) x;
				viewPositionY = (int) y;
				isDirty = true;
				Ge.log.v("Vision - updating terrain @ " + x + ":" + y);
			}
			C.objectives.setWave(worldState.wave, worldState.level);
		}
	}

	public void add(Entity entity) {
		visibleEntities.add(entity);
		try {
			if (entity.shadowed) {
				layers[0].add(entity);
			}
			layers[entity.layer].add(entity);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IllegalStateException("Unable do add " + entity + " to vision at layer " + entity.layer, e);
		}
	}

	public void addToMap(Entity entity) {
		mappedEntities.add(entity);
	}

	public void clear() {
		// Only the counts are reset for the two Layer objects, while the layer arrays are cleared.
		mappedEntities.count = 0;
		visibleEntities.count = 0;
		for (int i = 0; i < layers.length; i++) {
			layers[i].clear();
		}
	}


	public Dna terrainAt(float x, float y) {
		// Coordinates are truncated and clamped to the grid, so off-map queries return the edge
		// tile; x = -3 reads column 0. The grid is indexed row first, as [y][x].
		int rx = MathUtils.clamp((int) x, 0, size - 1);
		int ry = MathUtils.clamp((int) y, 0, size - 1);
		return DnaMap.get(terrain.data[ry][rx]);
	}
}
