/*
 * Wraps terrain data in a Dao with a TerrainSerializer, reading either an internal file located by
 * name or a File the caller already has.
 */
package com.pridanix.server.world;

import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.serializer.game.TerrainSerializer;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.File;

public class TerrainDao extends Dao<Terrain> {	
	
	public TerrainDao(String filename) {
		super(Ge.files.internal(filename), new TerrainSerializer());
	}

	public TerrainDao(File file){
		super(file, new TerrainSerializer());
	}
}
