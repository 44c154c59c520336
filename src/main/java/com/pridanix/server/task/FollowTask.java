/*
 * Keeps the actor near a target. init derives a follow radius from the actor's range and picks a
 * random offset that is never zero on either axis, so the actor heads for a cell beside the target
 * rather than onto it. execute compares squared distances and moves toward target plus offset when
 * too far. The task ends once an immobile target is reached or the target is inactive or has no
 * health left.
 */
package com.pridanix.server.task;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.core.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

public class FollowTask implements Task<Act> {

    private Entity target;
    private int range2;
    private int rx;
    private int ry;

    @Override
    public boolean init(Entity actor, Act data) {
        boolean result = true;
        target = S.entity(data.targetId);

        if (target == null) {
            Log.notFound(getClass(), actor, data.targetId);
            result = false;
        } else {
            // Half the actor's range, clamped to 2..6: a range of 9 gives 4 (range2 16), a range
            // of 2 gives 2, and a range of 20 gives 6.
            int range = actor.dna.range / 2;
            if (range < 2) {
                range = 2;
            } else if (range > 6) {
                range = 6;
            }
            range2 = range * range;
            rx = MathUtils.random(-range, range);
            if (rx == 0) {
                rx = 1;
            }
            ry = MathUtils.random(-range, range);
            if (ry == 0) {
                ry = 1;
            }

            Ge.log.v(actor + " started following " + target);
        }
        return result;
    }

    @Override
    public boolean execute(Entity actor, float dt) {
        boolean result = false;

        // While the actor is still walking, the check runs only when randomBoolean is false, which
        // spreads move orders over ticks.
        if (! actor.walking || ! MathUtils.randomBoolean()) {
            float dx = target.posX - actor.posX;
            float dy = target.posY - actor.posY;
            float dst = Math.round(dx * dx + dy * dy);

            // A target 5 cells away gives 25, which exceeds range2 16, so a new move is issued.
            if (dst > range2) {
                actor.move(target.posX + rx, target.posY + ry);
            } else if (target.dna.speed == 0) {
                result = true;
            }

            // Checked after the distance test, so a target that is gone or dead ends the task even
            // while a move was just issued.
            if (!target.active || target.lifeState.health <= 0) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void stop(Entity actor) {

    }
}
