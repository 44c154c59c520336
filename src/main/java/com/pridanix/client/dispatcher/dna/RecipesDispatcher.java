/*
 * Reacts to a recipe list for a crafter. If that crafter is the selected entity, it opens the
 * craft window when showRecipesWhenReady is set. Otherwise it refreshes the build window.
 */
package com.pridanix.client.dispatcher.dna;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.core.api.player.Recipes;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class RecipesDispatcher implements Dispatcher<Recipes> {

	@Override
	public void dispatch(Messenger messenger, int dataType, Recipes data) {
		
		if (C.hud == null) {
			
			return;
		}

		Entity crafter = C.entities.get(data.crafterId);
		
		if (crafter != null && C.selected == crafter) {
			
			if (C.hud.showRecipesWhenReady) {

				C.hud.setWindowState(Hud.WindowState.CRAFT);
				
			} else {
				
				C.hud.buildWindow.update();
			}
		}
		
		// Cleared after every recipe message, including one for another crafter, so one set flag
		// opens the craft window at most once.
		C.hud.showRecipesWhenReady = false;
	}
}
