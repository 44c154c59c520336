/*
 * Sends an Act message under M.ACT with Action.PICK to pick up the prepared target, reusing one
 * Act whose ids are refreshed on each execute.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.M;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Action;

public class PickAction extends PlayerAction {
    /**
     * This field hides the protected act in PlayerAction, so execute here and the inherited send
     * use separate Act objects.
     */
    Act act = new Act();

    /**
     * Action.PICK is set once; id and target are filled in on each execute.
     */
    public PickAction() {
        act.action = Action.PICK;
    }

    @Override
    public Drawable getIcon() {
        return HudAssets.iconPickAction;
    }

    @Override
    public void execute() {
        act.id = C.playerId;
        act.targetId = target.id;

        C.messenger.send(M.ACT, act);
    }
}
