/*
 * Deletes a world's saved entities and state and then generates it again. The running game is
 * stopped first. The DNA is compiled and loaded, the terrain is loaded, and S.world is set to the
 * new world, but no game thread is started for it.
 */
package com.pridanix.server.command;

import com.pridanix.core.assets.SharedAssets;
import com.pridanix.core.compiler.DnaCompiler;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Constants;
import com.pridanix.server.S;
import com.pridanix.server.world.EntityDao;
import com.pridanix.server.world.World;
import com.pridanix.server.world.WorldStateDao;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

import java.io.File;

public class BuildCommand extends Command implements CommandHelper {
    @Override public void execute(final String[] request) {
        // Stop if running
        S.stopGameThread();
        
        // Remove data files
        String world;
        if (request.length > 1) {
            world = getString(request, 1);
        } else {
            world = Constants.DEFAULT_WORLD;
        }
        // A world is saved as two files in the data directory, its entities and its state.
        EntityDao.delete(world);
        WorldStateDao.delete(world);
        Ge.log.s("Deleted: " + world);
        
        // Generate a new one
        try {
            // DNA is compiled and loaded before the world is generated, because generation creates
            // entities from it.
            DnaCompiler.compileIfNeeded(new File(S.directoryInternal + "dna"), S.directoryData);
            DnaMap.init(true, S.directoryData);
            SharedAssets.loadTerrain(world);
            S.world = new World(world);
            S.world.loadOrGenerate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    @Override public String getParamsHelp() {
        return "[world-name]";
    }
    @Override public String getUsageHelp() {
        return "Create a world. Delete the current world if exists.";
    }
}
