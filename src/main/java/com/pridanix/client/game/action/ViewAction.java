/*
 * A player action that asks the server to show the target's contents and shows the view icon.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.types.Action;

public class ViewAction extends PlayerAction {

    /**
     * Another entity's container opens in its window (TRANSFER for a stash, COLLECT otherwise) once
     * its content arrives. The player's own container is shown by the inventory window instead.
     */
    public void execute() {
        if (target != C.player) {
            // The HUD is marked as waiting before the request goes out, so it is already prepared
            // when the content arrives.
            C.hud.viewing = target;
            C.hud.showContainerWhenReady = true;
        }
        // A view goes out as a generic act with Action.VIEW.
        send(Action.VIEW, target.id);
    }

    @Override
    public Drawable getIcon() {
        return HudAssets.iconViewAction;
    }
}
