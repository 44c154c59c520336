/*
 * Loads shared startup assets: create reads the terrain named map into the static terrains
 * registry, then initializes DnaMap from the data directory. loadTerrain stores each terrain the
 * reader visits under the given name, so loading the same name again replaces the earlier entry.
 */
package com.pridanix.core.assets;

import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.world.TerrainDao;

import fabrica.ge.Ge;
import fabrica.ge.data.Visitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SharedAssets {
    public static Map<String, Terrain> terrains = new HashMap<>();


    public static void create() throws IOException {
        loadTerrain("map");
        DnaMap.init(true, "data/");
    }


    public static void loadTerrain(final String name) throws IOException {
        String source = "data/maps/" + name + ".terrain";
        TerrainDao terrainDao = new TerrainDao(source);

        // When the file is absent, loading stops with FileNotFoundException naming the canonical
        // path.
        if (terrainDao.exists()) {
            terrainDao.open(new Visitor<Terrain>() {
                @Override
                public void visit(Terrain item) {
                    terrains.put(name, item);

                    Ge.log.v("Loaded terrain: " + name);
                }
            });
            terrainDao.close();
        } else {
            String filename;
            // Falls back to the relative path when canonical resolution throws, so the not-found
            // error is still raised.
            try {
                filename = new File(source).getCanonicalPath();
            } catch (IOException e) {
                filename = source;
            }
            throw new FileNotFoundException("Map file not found: " + filename);
        }
    }
}
