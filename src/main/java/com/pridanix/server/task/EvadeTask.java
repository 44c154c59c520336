/*
 * Moves the actor away from a target in one step. init takes the direction from the target to the
 * actor and tries up to four cells along it, stepping nearer on each try. It issues a move to the
 * first cell inside the world border whose terrain the actor can walk on. The task does all its
 * work in init: execute ends it on its first tick.
 */
package com.pridanix.server.task;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

public class EvadeTask implements Task<Act> {

    private Entity target;

    @Override
    public boolean init(Entity actor, Act data) {
        boolean result = false;
        target = S.entity(data.targetId);

        if (target == null) {
            Log.notFound(getClass(), actor, data.targetId);
        } else {
            float dx = actor.posX - target.posX;
            float dy = actor.posY - target.posY;
            // Distance in cells; a target on the actor's own cell gives 0: there is then no
            // direction, no move, and init fails.
            float dst = (float) Math.sqrt(dx * dx + dy * dy);
            int tx;
            int ty;
            if (dst > 0) {
                // Four tries with shrinking reach: at i=4 the x offset scales by 5..7 cells and y
                // by 2..7, while at i=1 both scale by 2..4.
                int i = 4;
                while (i > 0) {
                    tx = (int) (actor.posX + MathUtils.random(i + 1, i + 3) * dx / dst);
                    ty = (int) (actor.posY + MathUtils.random(2, i + 3) * dy / dst);

                    try {
                        // Border cells 0 and size-1 are excluded on both axes.
                        if (tx > 0 && tx < S.world.size - 1 && ty > 0 && ty < S.world.size - 1) {
                            final Dna terrainDna = S.world.terrainAt(tx, ty);

                            // can we walk there?
                            if (terrainDna.surface <= 0 || (actor.dna.mobility & terrainDna.surface) != 0) {
                                actor.move(tx, ty);
                                result = true;
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        // terrain lookup failed
                        Ge.log.e("Unable to evade, terrain DNA issue", e);
                        break;
                    }

                    i--;
                }
            }
        }

        return result;
    }

    @Override
    public boolean execute(Entity actor, float dt) {
        return true;
    }

    @Override
    public void stop(Entity actor) {
    }

    @Override
    public String toString() {
        return "EvadeTask (" + target + ")";
    }
}
