/*
 * Sends a Drop message under M.EXTRACT with the player id, the target id and the player's
 * position, rounded at execute time. When prepared on the player while something is equipped, the
 * target is swapped for the equipped entity. Its icon is then either a container's full icon or
 * the icon of the DNA that the equipped item extracts.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.controller.ContainerController;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.M;
import com.pridanix.core.api.player.Drop;

public class ExtractAction extends PlayerAction {
    private Drawable icon;
    private final Drop extract = new Drop();

    public void execute() {
        extract.id = C.playerId;
        extract.targetId = target.id;
        extract.x = MathUtils.round(C.player.pos.x);
        extract.y = MathUtils.round(C.player.pos.y);

        C.messenger.send(M.EXTRACT, extract);
    }

    @Override
    public void prepare(Entity target) {
        // Only this case sets the icon; for any other target the icon keeps its previous value,
        // which is null until first set.
        if (target == C.player && C.player.equipped != null) {
            // Reassigning the parameter makes super.prepare store the equipped entity, so execute
            // sends its id as targetId.
            target = C.player.equipped;

            EntityController targetController = C.context.getEntityController(target);
            if (targetController instanceof ContainerController) {
                ContainerController containerController = (ContainerController) targetController;
                icon = containerController.iconFull();
            } else {
                icon = C.context.entityControllers[target.dnaState.dna.extract.dna].icon(null);
            }
        }

        super.prepare(target);
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }
}
