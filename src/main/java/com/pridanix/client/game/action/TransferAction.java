/*
 * Moves an amount from a slot of one entity to a slot of another by sending a Transfer message
 * under M.TRANSFER. Everything but the player id is fixed at construction, the prepared target is
 * not read, and the pick icon is reused.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.M;
import com.pridanix.core.api.player.Transfer;

public class TransferAction extends PlayerAction {

    Transfer transfer = new Transfer();

    public TransferAction(Entity from, int fromSlot, Entity to, int toSlot, int amount) {
        // from is read directly, while to is compared with C.player before its id is used.
        transfer.fromId = from.id;
        transfer.fromSlot = fromSlot;
        // The server takes a negative toId as the player itself; the player is no stash.
        transfer.toId = to == C.player ? -1 : to.id;
        transfer.toSlot = toSlot;
        transfer.amount = amount;
    }

    @Override
    public Drawable getIcon() {
        return HudAssets.iconPickAction;
    }

    @Override
    public void execute() {
        transfer.id = C.playerId;

        C.messenger.send(M.TRANSFER, transfer);
    }
}
