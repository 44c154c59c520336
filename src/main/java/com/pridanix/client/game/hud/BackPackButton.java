/*
 * Shows the player's backpack fill as a bar and serves as a drop target for dragged items. canPick
 * turns an inventory button, a world item being dragged or an equipped item into an entity; accept
 * uses it to allow the drop and dropped uses it again to run Hud.STRIP for equipped items or
 * Hud.PICK otherwise.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

public class BackPackButton extends Button implements Droppable {
    private Image bar;

    public BackPackButton(Drawable region) {
        super(region);

        bar = new Image(HudAssets.white);
        // The bar starts at (6, 10), 10 pixels tall and zero wide until act sizes it.
        bar.setBounds(6,10,0,10);
        bar.getColor().a = 0.75f;
        addActor(bar);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(C.player!=null) {
            // Width is 60 times containerAmount, so 0.5 gives 30 pixels.
            bar.setWidth(60f * C.player.containerAmount);
        }
    }

    @Override
    public void dropped(Draggable draggable) {
        Entity item = canPick(draggable);
        if(item!=null) {
            if (draggable instanceof EquippedItemButton) {
                EquippedItemButton equippedItemButton = (EquippedItemButton) draggable;
                Hud.STRIP.execute(equippedItemButton.item);
            } else {
                Hud.PICK.execute(item);
            }
        }
    }

    @Override
    public boolean accept(Draggable draggable) {
        // accept and dropped share canPick, so a drop is acted on only when it would have been
        // accepted.
        return canPick(draggable)!=null;
    }

    public Entity canPick(Draggable draggable) {
        Entity item = null;
        if(draggable instanceof InventoryButton) {
            InventoryButton ib = (InventoryButton) draggable;
            item = ib.getFirstEntity();
        } else if(draggable instanceof DraggingItem) {
            DraggingItem di = (DraggingItem) draggable;
            item = di.entity;
        } else if(draggable instanceof EquippedItemButton) {
            EquippedItemButton eb = (EquippedItemButton) draggable;
            item = eb.item;
        }

        if(item==null) {
            item = null;
        } else if(item.pickState.parentId == C.playerId && item.pickState.equipped == 0) {
            item = null;
        }
        return item;
    }

}
