/*
 * Builds and removes the stored WorldState for one world: create wraps an external data file named
 * after the world in a Dao with a WorldStateSerializer, and delete removes that same file.
 */
package com.pridanix.server.world;

import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.serializer.game.WorldStateSerializer;
import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.File;

public class WorldStateDao extends Dao<WorldState> {
	
	private WorldStateDao(File file, WorldStateSerializer serializer) {
		super(file, serializer);
	}
	
	public static WorldStateDao create(String worldName) {
		
		// The path is built the same way in create and delete, so the two must change together or
		// delete will miss the file that create uses.
		String filename = S.directoryData + "" + worldName + "_state.data";
		
		return new WorldStateDao(Ge.files.external(filename), new WorldStateSerializer());
	}
	
	public static void delete (String worldName){
		
		String filename = S.directoryData + "" + worldName + "_state.data";
		
		Ge.files.external(filename).delete();
	}
}
