/*
 * Builds a Craft message once in the constructor from the chosen DNA, recipe index, position, pick
 * flag and amount, and sends it through C.messenger under M.CRAFT on execute. The crafter id and
 * credit balance are read only at execute, from the prepared target and C.credits.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Craft;

public class CraftAction extends PlayerAction {
    Craft craft = new Craft();

    private Drawable icon;

    public CraftAction(Dna dnaToCraft, int recipeIndex, float x, float y, boolean pick, int amount) {
        craft.id = C.playerId;
        // MathUtils.round rounds half up to the nearest int, so 3.5f gives 4 and 3.4f gives 3.
        craft.x = MathUtils.round(x);
        craft.y = MathUtils.round(y);
        craft.pick = pick;
        craft.dnaToCraftId = (short) dnaToCraft.id;
        craft.amount = (short) amount;
        craft.recipe = recipeIndex;

        isItem = true;

        icon = C.context.entityControllers[dnaToCraft.id].icon(null);
    }

    @Override
    public void execute() {
        craft.crafterId = target.id;
        craft.credits = C.credits.balance();

        C.messenger.send(M.CRAFT, craft);
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }
}
