/*
 * Spawns an entity from a named DNA. The name is checked on the console thread, but the entity is
 * created by a task queued to the game loop, so the world's entity list is changed only by the
 * thread that updates it.
 */
package com.pridanix.server.command;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

public class SpawnCommand extends Command implements CommandHelper {
    
    @Override public void execute(final String[] request) throws CommandException {
        if (S.game == null) {
            Ge.log.s("Start game before calling this");
        } else {
            final String name = getString(request, 1);
            // An unknown name fails at once on the console. A known name is looked up again later
            // inside the task.
            if (!DnaMap.contains(name)) {
                throw new CommandException("Can't find DNA with name: " + name);
            }
            
            // Decide spawn place
            Runnable run = new Runnable() { @Override public void run() {
                Dna dna = DnaMap.get(name);
                int x, y;
                // With nobody connected, the position is random, 50 to 400 on each axis with both
                // ends included.
                if (S.sessions.active.length == 0) {
                    x = MathUtils.random(50, 400);
                    y = MathUtils.random(50, 400);
                } else {
                    // Otherwise the entity appears at the first active session's player.
                    Entity player = S.sessions.active[0].player;
                    x = player.positionState.x;
                    y = player.positionState.y;
                }
                
                // The log line after this reads back the created entity's position and health.
                Entity entity = S.world.entities.create(dna, x, y);
                Ge.log.s("Created " + dna.name + " @ " + entity.positionState.x + ":" + entity.positionState.y + " health:" + entity.lifeState.health);
            } };
            
            // Make sure it runs inside the game loop thread
            S.game.runQueue.add(run);
        }
    }
    
    @Override public String getParamsHelp() {
        return "[dna]";
    }
    @Override public String getUsageHelp() {
        return "Create a new entity with [dna]";
    }
}
