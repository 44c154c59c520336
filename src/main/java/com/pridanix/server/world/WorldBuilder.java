/*
 * Paints procedural terrain into a World's terrain data and seeds static entities while it paints.
 * setupDnas must run first: it groups terrain DNAs into levels by terrainLevel, with level n at
 * index n-1, and takes the lake DNA from level -1. Each cell's height comes from its distance to
 * the map centre, distorted by noise: beyond the edge it becomes deep ocean, then ocean, and
 * otherwise a noise-driven elevation selects a level. startX and startY mark a start cell, and
 * generateEntity places nothing within 5 cells of it.
 */
package com.pridanix.server.world;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Node;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.PerlinNoise;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

public class WorldBuilder {
	
	public int startX;
	public int startY;
	
	private Dna deepOceanDna;
	private Dna oceanDna;
	private Dna lakeDna;
	private Level[] levels;
	
	private void setupDnas(){
		
		TreeSet<Dna> terrainDnas = new TreeSet<Dna>(new Comparator<Dna>(){

			@Override
			public int compare(Dna o1, Dna o2) {
				// The comparator never returns 0, so DNAs that share a terrainLevel are all kept
				// instead of being dropped as duplicates, and they are visited in ascending level
				// order.
				return (o1.terrainLevel < o2.terrainLevel) ? -1 : 1;
			}
		});
		
		Collection<Dna> dnas = DnaMap.listAll();
		
		int maxLevels = 0;
		for (Dna dna : dnas)
			if (dna.terrainLevel == -1)
				lakeDna = dna;
			else if (dna.terrainLevel > 0){
				 terrainDnas.add(dna);
				 if (dna.terrainLevel > maxLevels)
					 maxLevels = dna.terrainLevel;
			 }

		// The array is sized by the highest level, and a level that has no DNA stays null.
		levels = new Level[maxLevels];

		for (Dna dna : terrainDnas){
			Level level = levels[dna.terrainLevel-1];
			if (level == null)
				level = new Level();
			
			level.add(dna);
			levels[dna.terrainLevel-1] = level;
		}
		
		// Deep ocean and ocean are the first DNAs of levels 1 and 2.
		deepOceanDna = levels[0].dnas.get(0);
		oceanDna = levels[1].dnas.get(0);
	}
	
	public void generate(World world){
		
		setupDnas();

		PerlinNoise noise = new PerlinNoise();
		PerlinNoise noiseB = new PerlinNoise(200);
		PerlinNoise noiseC = new PerlinNoise(300);
		
		float c = world.size / 2f;
		
		boolean started = false;
		boolean spotted = false;
		
		startX = (int)c;
		startY = (int)c;

		for (int x = 0; x < world.size; x++)
			for (int y = 0; y < world.size; y++) {

				double cdx = c-x;
				double cdy = c-y;
				float centerDist = (float) Math.sqrt(cdx*cdx + cdy*cdy);
				
				float f = noiseB.noise2(x / 100f, y / 100f) * 50;
				double dx = c-x+f;
				double dy = c-y+f;
				// d is the noise-distorted centre distance divided by the half-size and scaled by
				// 1.175. With size 200, c is 100 and a cell 85 away with f 0 gives d ≈ 0.999, so
				// the map edge begins at about 85% of the radius.
				float d = (float) Math.sqrt(dx * dx + dy * dy) / c * 1.175f;

				// elevation level limiter 
				float limit = 1;
				
				if (d > 1) { // never go out the edge
					noiseB.noise2(x / 50f, y / 50f);

					draw(world, x, y, deepOceanDna);
				} else if (d > 0.89f){
					draw(world, x, y, oceanDna);
				} else {
					
					if (d > 0.70f)
						limit = ((1f - d)/0.30f)*(0.25f + noiseB.noise2(x / 30f, y / 30f))*2;
					
					float b = 0.25f;
					float v1 = b + noise.noise2(x / 370f, y / 370f);
					float v2 = b + noiseB.noise2(x / 40f, y / 40f);
					float v = Math.max(3 * v1 + v2, (0.8f - d * d));
                    v = Math.min(v, limit); //  elevation limiter
					
					boolean lake = v >= 0.5f;

					float deep = noiseC.noise2(x / 10f, y / 10f) * 1.25f;
					float l = Math.min(v - (lake ? deep : 0), limit); //  elevation limiter

					// The level index is clamped to between 1 and levels.length - 1, so deep ocean
					// at index 0 is never chosen inland. With 6 levels, l 0.4 gives round(2.4) =
					// 2.
					int i = MathUtils.round(levels.length * l);

					if (i >= levels.length)
						i = (levels.length - 1);
					if (i < 1)
						i = 1;
					
					if (lake && i <= 1){
						draw(world, x, y, lakeDna);
					} else {
						
						// Until started is set, every cell at index 2 with d above 0.5 becomes the
						// start. Once such a cell has been seen, the next cell above index 2
						// freezes the start.
						if (!started){
							if (d > 0.5f && i == 2){
								startX = x;
								startY = y;
								
								spotted = true;
							}
							
							if (spotted && i > 2)
								started = true;
						}
						
						// Within the level, the DNA is picked by the cell's undistorted distance
						// from the centre.
						draw(world, x, y, levels[i].inRange(centerDist));
					}
				}
			}

	}

	/**
	 * Only cells whose path-finder node density is at most 50 are tried, and only moving DNAs are
	 * accepted.
	 */
	public void generateDynamicEntities(World world, PathFinder pathFinder){
		
		for (int x = 0; x < world.size; x++)
			for (int y = 0; y < world.size; y++) {
				Dna dna = DnaMap.get(world.terrain.data[y][x]);
				Node node = pathFinder.nodes[y][x];
				
				if (node.dna.density <= 50){
					Entity entity = drawEntity(world, x, y, dna, false);
					if (entity != null)
						pathFinder.updateDensity(entity, x, y);
				}
			}
	}
	
	private void draw(World world, int x, int y, Dna dna){

		// The DNA id is stored as a byte, and a static entity is then attempted on the same cell.
		world.terrain.data[y][x] = (byte)dna.id;

		drawEntity(world, x, y, dna, true);
	}

	private Entity drawEntity(World world, int wx, int wy, Dna dna, boolean staticEntities) {
		
		if (dna.generate != null && MathUtils.random() > 0.9f) {
			int r = MathUtils.random(0, dna.generate.dnas.length - 1);
			Dna sprout = DnaMap.get(dna.generate.dnas[r]);

			if (MathUtils.random(100) <= sprout.abundancy)
				return generateEntity(world, sprout, wx, wy, staticEntities);
		}

		return null;
	}

	private Entity generateEntity(World world, Dna dna, int x, int y, boolean staticEntities) {

		Entity entity = null;

		// The static pass accepts DNAs with speed 0 or less, and the dynamic pass accepts any
		// nonzero speed.
		if ((!staticEntities || dna.speed <= 0)
				&& (staticEntities || dna.speed != 0)){
			
			float dx = startX-x;
			float dy = startY-y;
			float dist = (float) Math.sqrt(dx*dx+dy*dy);
			if (dist < 5)
				return entity;
			
			entity = world.entities.create(dna, x, y);
		}
		else
			return entity;

		entity.tickCount = MathUtils.random(59);

		if (dna.starve) {
			entity.lifeState.health = (short) MathUtils.random(
					dna.maxHealth / 2, dna.maxHealth);
			entity.lifeState.stamina = (short) MathUtils.random(
					dna.maxStamina / 2, dna.maxStamina);

			entity.setLifeState(entity.lifeState);
		}
		

		return entity;
	}
	
	
	class Level {
		
		final ArrayList<Dna> dnas = new ArrayList<Dna>();
		
		public Level(){
			
		}
		
		public void add(Dna dna){
			dnas.add(dna);
		}
		
		public Dna inRange(float distance){
			// The first DNA is the default. A later DNA replaces it when the distance is below
			// that DNA's range and its range is smaller than the current one, or the current range
			// is 0. With ranges 0, 80 and 40 at distance 30, the result goes from 0 to 80 to 40.
			Dna result = null;
			for (int i = 0; i < dnas.size(); i++){
				Dna dna = dnas.get(i);
				
				if (result == null)
					result = dna;
				else if (distance < dna.range && (result.range == 0 || dna.range < result.range))
					result = dna;
			}
			
			return result;
		}
	}
}
