/*
 * Opens the rename window through C.hud when executed; it sends no message and does not read its
 * target.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.hud.Hud;

public class LabelAction extends PlayerAction {

    @Override
    public Drawable getIcon() {
        return HudAssets.iconRenameAction;
    }

    @Override
    public void execute() {
        C.hud.setWindowState(Hud.WindowState.RENAME);
    }
}
