package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Holds the slot buttons of an inventory window.
 */
public class InventoryPanel extends Group {
}
