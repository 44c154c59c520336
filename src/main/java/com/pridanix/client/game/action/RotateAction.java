/*
 * A player action that asks the server to rotate the target and shows the rotate icon in the HUD.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.types.Action;

public class RotateAction extends PlayerAction {

    public void execute() {
        // A rotation goes out as a generic act with Action.ROTATE; the server turns the target.
        send(Action.ROTATE, target.id);
    }

    @Override
    public Drawable getIcon() {
        return HudAssets.iconRotateAction;
    }
}
