/*
 * Chains a pick and a drop for one Drop request. init turns the request into a PICK Act for the
 * same id and target and starts a PickTask with it. execute runs the pick until it reports done,
 * then starts a DropTask with the original request and runs it on later ticks.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.types.Action;
import com.pridanix.server.entity.Entity;

public class DragTask implements Task<Drop> {

    private final PickTask pickTask = new PickTask();
    private final DropTask dropTask = new DropTask();
    /**
     * Reused across inits; only id, action and targetId are set from the request.
     */
    private final Act pickAct = new Act();

    private boolean picking;
    private Drop data;

    @Override
    public boolean init(Entity actor, Drop data) {
        this.data = data;
        picking = true;

        pickAct.id = data.id;
        pickAct.action = Action.PICK;
        pickAct.targetId = data.targetId;
        return pickTask.init(actor, pickAct);
    }

    @Override
    public boolean execute(Entity actor, float dt) {
        boolean result = false;

        if (picking) {
            if (pickTask.execute(actor, dt)) {
                // The tick on which the pick finishes still returns false, so the drop first
                // executes on the next tick.
                picking = false;
                dropTask.init(actor, data);
            }
        } else {
            result = dropTask.execute(actor, dt);
        }

        return result;
    }

    @Override
    public void stop(Entity actor) {
    }
}
