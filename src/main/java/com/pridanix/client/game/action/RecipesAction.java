/*
 * Requests the target's recipe list by sending a Recipes message under M.RECIPES, after setting
 * C.hud.showRecipesWhenReady. With a null target nothing is sent or flagged, and prepare shows the
 * generic craft icon instead of the craft icon from the target's controller.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.M;
import com.pridanix.core.api.player.Recipes;

public class RecipesAction extends PlayerAction {
    private Drawable icon;

    Recipes recipes = new Recipes();

    @Override
    public void prepare(Entity target) {
        icon = target == null ? HudAssets.iconCraftAction
                : C.context.getEntityController(target).craftIcon();

        super.prepare(target);
    }

    public void execute() {
        if (target != null) {
            C.hud.showRecipesWhenReady = true;

            recipes.id = C.playerId;
            recipes.crafterId = target.id;

            C.messenger.send(M.RECIPES, recipes);
        }
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }
}
