/*
 * Routes a server reaction message to the HUD, the objectives tracker or an entity. A credit
 * shortage closes any open window and warns on the credits button. Completion and failure go
 * straight to objectives. Any other reaction makes the acting entity react toward an optional
 * target, and may then raise an objective event.
 */
package com.pridanix.client.dispatcher.action;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Reaction;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class ReactDispatcher implements Dispatcher<Act> {
	
	@Override
	public void dispatch(Messenger messenger, int dataType, Act data) {
		
		if (C.entities == null || C.hud == null) {
			
			return;
		}
		
		// NOT_ENOUGH_CREDITS, COMPLETED and FAILED never touch the entity table.
		if (data.action == Reaction.NOT_ENOUGH_CREDITS) {
			
			C.hud.setWindowState(Hud.WindowState.NONE);
			C.hud.creditsButton.showWarning();
			
		} else if (data.action == Reaction.COMPLETED || data.action == Reaction.FAILED) {
			
			C.objectives.event(C.player, data.action, C.player);
			
		} else {

			Entity target = null;
			
			// A negative targetId leaves target null, so react and the objective event both get a
			// null target.
			if (data.targetId >= 0) {
				
				target = C.entities.getOrCreate(data.targetId);
			}
			
			Entity player = C.entities.getOrCreate(data.id);
			player.react(data.action, target);
			
			// DEAD always raises an objective event for the local player, whoever acted.
			if (data.action == Reaction.DEAD) {
				
				C.objectives.event(C.player, data.action, target);
				
			} else if (C.playerId == player.id) {
				
				C.objectives.event(player, data.action, target);
			}
		}
	}
}
