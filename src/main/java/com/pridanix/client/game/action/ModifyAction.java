/*
 * Sends a Modify message under M.MODIFY naming the player, the modifier fixed at construction and
 * the prepared target. prepare chooses the icon before storing the target. Two ModifyActions count
 * as the same only when the base check passes and they hold the very same modifier instance.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.M;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.types.Action;

public class ModifyAction extends PlayerAction {

    private Drawable icon;
    private Modify modify = new Modify();
    private final Entity modifier;

    public ModifyAction(Entity modifier) {
        // Kept by reference, so isSame compares modifiers with == rather than by content.
        this.modifier = modifier;

        isItem = true;
    }

    @Override
    public void execute() {
        modify.id = C.playerId;
        modify.modifierId = modifier.id;
        modify.targetId = target.id;

        C.messenger.send(M.MODIFY, modify);
    }

    @Override
    public void prepare(Entity target) {
        // A target with Action.CONSUME shows its own icon. Otherwise the bare-handed player gets
        // the generic modify icon and any other modifier shows its own icon.
        if (Action.match(target.dnaState.dna.actions, Action.CONSUME)) {
            icon = C.context.getEntityIcon(target);
        } else if (modifier == C.player) {
            icon = HudAssets.iconModifyAction;
        } else {
            icon = C.context.getEntityIcon(modifier);
        }

        super.prepare(target);
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public boolean isSame(PlayerAction action) {
        // The cast holds because super.isSame has already required this exact class, and a null
        // action returns false before the cast is reached.
        return super.isSame(action) && modifier == ((ModifyAction) action).modifier;
    }
}
