/*
 * Fills a target's inventory with items of the DNA named by its extract entry. init rejects
 * targets without an extract entry, stores the requested cell and walks there. Once the cell is in
 * range, execute creates entities of that DNA at the target's position and has the target pick
 * them until canStack reports no more room. It then flags the broadcasts and the EXTRACT reaction.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class ExtractTask implements Task<Drop> {

    private int tx;
    private int ty;
    private Entity target;

    @Override
    public boolean init(Entity actor, Drop data) {
        boolean result = false;
        target = S.entity(data.targetId);

        if (target == null) {
            Log.notFound(getClass(), actor, data.targetId);
        } else if (target.dna.extract == null) {
            Log.e(getClass(), actor, "cannot extract", target);
        } else {
            tx = data.x;
            ty = data.y;
            // The range test uses the requested cell, not the target's position.
            if (!actor.inActionRange(data.x, data.y)) {
                actor.move(data.x, data.y);
            }
            result = true;
        }

        return result;
    }

    @Override
    public boolean execute(Entity actor, float dt) {
        boolean result = true;

        // An inactive target ends the task without extracting anything.
        if (target.active) {
            if (actor.inActionRange(tx, ty)) {
                final Dna dna = DnaMap.get(target.dna.extract.dna);
                // The batch size is decided by canStack alone; if it already reports no room,
                // nothing is created, but the reaction is still sent.
                while (target.inventory().canStack(dna)) {
                    final Entity child = S.world.entities.create(dna, target.posX, target.posY);
                    target.pick(child);
                }
                target.requestBroadcastStates = true;
                actor.requestUpdateInventory = true;
                actor.requestBroadcastStates = true;
                actor.react(Reaction.EXTRACT, target.id);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void stop(Entity actor) {
    }
}
