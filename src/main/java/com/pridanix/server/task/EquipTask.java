/*
 * Equips an item into an equipment slot or strips it, depending on the request's equipSlot. An
 * equipSlot of 0 selects stripping into toSlot, checked by canStrip. Any other value is checked by
 * canEquip, and the actor starts walking to the item. execute strips at once, but equips only once
 * the item is in action range, chasing items that can move.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Equip;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class EquipTask implements Task<Equip> {

    private Entity target;
    private int toSlot;
    /**
     * Holds Action.STRIP or Action.EQUIP; it is set only when init succeeds.
     */
    private byte action;
    private byte equipSlot;

    @Override
    public boolean init(Entity actor, Equip data) {
        boolean result = false;

        target = S.entity(data.itemId);

        if (target == null) {
            Log.notFound(getClass(), actor, data.itemId);
        } else {
            toSlot = data.toSlot;

            if (data.equipSlot == 0) {
                if (!actor.canStrip(target)) {
                    Log.e(getClass(), actor, "can't strip", target);
                    return result;
                }
                // Marker read by execute(): Action.STRIP strips, Action.EQUIP equips.
                action = Action.STRIP;
            } else {
                if (!actor.canEquip(target, data.equipSlot)) {
                    Log.e(getClass(), actor, "can't equip", target);
                    return result;
                }
                action = Action.EQUIP;
                equipSlot = data.equipSlot;

                if (!actor.inActionRange(target)) {
                    actor.move(target.posX, target.posY, true);
                }
            }

            result = true;
        }

        return result;
    }

    @Override
    public boolean execute(Entity actor, float dt) {
        boolean result = true;

        // An item that is no longer active ends the task without equipping or stripping.
        if (!target.active) {
            // target is gone, the task is done
        } else if (action == Action.STRIP) {
            // Stripping has no range check and finishes on the first tick.
            actor.strip(target, toSlot);
        } else if (actor.inActionRange(target)) {
            actor.equip(target, equipSlot);
            actor.react(Reaction.EQUIP, target.id);
        } else {
            // move towards the target if possible
            if (target.dna.speed > 0) {
                actor.move(target.posX, target.posY, true);
            }
            result = false;
        }

        return result;
    }

    @Override
    public void stop(Entity actor) {
    }
}
