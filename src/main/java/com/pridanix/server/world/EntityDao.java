/*
 * Builds and removes the stored entity list for one world: create wraps an external data file
 * named after the world in a Dao with an EntitySerializer, and delete removes that same file.
 */
package com.pridanix.server.world;

import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.entity.EntitySerializer;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.File;

public class EntityDao extends Dao<Entity> {

	private EntityDao(File file, EntitySerializer serializer) {
		super(file, serializer);
	}
	
	public static EntityDao create(String worldName){
		
		// Both create and delete build this path the same way, so changing the naming in one
		// without the other would leave orphaned entity files.
		String filename = S.directoryData + "" + worldName + "_entities.data";
		
		return new EntityDao(Ge.files.external(filename), new EntitySerializer());
	}
	
	public static void delete(String worldName){
		
		String filename = S.directoryData + "" + worldName + "_entities.data";
		
		Ge.files.external(filename).delete();
	}
}
