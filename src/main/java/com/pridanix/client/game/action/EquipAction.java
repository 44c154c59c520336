/*
 * Sends an Equip message under M.EQUIP to put the prepared target item into an equip slot. The
 * slots are fixed at construction, while the player and item ids are read at execute.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.M;
import com.pridanix.core.api.player.Equip;

public class EquipAction extends PlayerAction {

    Equip equip = new Equip();

    public EquipAction(int toSlot, byte equipSlot) {
        equip.toSlot = (byte) toSlot;
        equip.equipSlot = equipSlot;
    }

    public EquipAction(byte equipSlot) {
        // The -1 passes through the byte cast unchanged as toSlot.
        this(-1, equipSlot);
    }

    @Override
    public void execute() {
        equip.id = C.playerId;
        equip.itemId = target.id;

        C.messenger.send(M.EQUIP, equip);
    }

    @Override
    public Drawable getIcon() {
        return HudAssets.iconEquipAction;
    }
}
