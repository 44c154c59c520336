/*
 * Sends Action.SWITCH for the prepared target through PlayerAction.send. prepare shows the icon of
 * the controller registered for the DNA the target switches to.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.types.Action;

import fabrica.ge.Ge;

public class SwitchAction extends PlayerAction {
    private Drawable icon;

    public void execute() {
        // A switch goes out as a generic act with Action.SWITCH.
        send(Action.SWITCH, target.id);
    }

    @Override
    public void prepare(Entity target) {
        EntityController entityController = C.context.entityControllers[target.dnaState.dna.switchTo];

        // With no controller at that index the problem is logged and the fallback controller's
        // icon is used, so getIcon still returns an icon.
        if (entityController == null) {
            Ge.log.e("(SwitchAction) Unable to find controller for DNA " + target.dnaState.dna.switchTo);
            icon = C.context.fallbackController.icon(null);
        } else {
            icon = entityController.icon(null);
        }

        super.prepare(target);
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }
}
