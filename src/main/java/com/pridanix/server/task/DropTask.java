/*
 * Drops a held entity at a requested cell. init checks that the target exists and has a pickState
 * with a known parent. It also refuses the drop when another controlled entity holds the target or
 * the cell is invalid for it. It then copies the request into its own Drop and starts walking
 * there. execute waits until the cell is in action range, then drops either the target or every
 * item of one inventory slot of the target's owner.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.inventory.InventorySlot;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

import java.util.ArrayList;

public class DropTask implements Task<Drop> {

    /**
     * Null until an init succeeds; execute then only logs an error and ends.
     */
    private Drop drop;
    private Entity target;

    @Override
    public boolean init(Entity actor, Drop data) {
        boolean result = false;
        target = S.entity(data.targetId);

        if (target == null) {
            Log.notFound(getClass(), actor, data.targetId);
        } else if (target.pickState == null) {
            Log.e(getClass(), actor, "pickState is null on", target);
        } else {
            final Entity parent = S.entity(target.pickState.parentId);

            if (parent == null) {
                Log.e(getClass(), actor, "parent not found: " + target.pickState.parentId);

            } else if (target.pickState.parentId != actor.id && parent.controlled) {
                Log.e(getClass(), actor, "cannot drop", target);

            } else if (!S.pathFinder.isValidLocation(target, data.x, data.y)) {
                Log.e(getClass(), actor,
                        " cannot drop " + target + " at " + data.x + ":" + data.y + " - invalid location");
            } else {
                // The Drop object is reused by later inits, and each field is overwritten from the
                // request.
                if (drop == null) {
                    drop = new Drop();
                }

                drop.id = data.id;
                drop.targetId = data.targetId;
                drop.x = data.x;
                drop.y = data.y;
                drop.fromSlot = data.fromSlot;

                if (!actor.inActionRange(drop.x, drop.y)) {
                    actor.move(drop.x, drop.y, true);
                }

                Ge.log.v(actor + " dropping " + target + " @ " + drop.x + ":" + drop.y + " from slot " + drop.fromSlot);
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean execute(Entity actor, float dt) {
        // Starts true so that the error paths below end the task; only the out-of-range branch
        // keeps it running.
        boolean result = true;

        if (drop == null) {
            Ge.log.e(actor + " cannot drop (drop data is null)");
        } else if (actor.inActionRange(drop.x, drop.y)) {
            // A fromSlot of 0 or more drops the whole slot; a negative fromSlot drops just the
            // target.
            if (drop.fromSlot >= 0) {
                // With 4 slots only indexes 0 to 3 pass; anything larger is denied.
                if (drop.fromSlot >= target.owner.inventory().slots.size()) {
                    Ge.log.e(actor + " cannot drop from slot " + drop.fromSlot + " (no such slot)");
                    actor.react(Reaction.DENIED, target.id);
                    return result;
                }
                final InventorySlot<Entity> inventorySlot = target.owner.inventory().slots.get(drop.fromSlot);

                // copy
                final ArrayList<Entity> items = new ArrayList<>(inventorySlot.items);
                for (Entity item : items) {
                    actor.drop(item, drop.x, drop.y);
                }
            } else {
                if (!actor.drop(target, drop.x, drop.y)) {
                    actor.react(Reaction.DENIED, target.id);
                    return result;
                }
            }
            // Sent after a slot drop even if some single drops failed; a failed single-target drop
            // returns early with DENIED instead.
            actor.react(Reaction.DROP, target.id);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void stop(Entity actor) {
    }
}
