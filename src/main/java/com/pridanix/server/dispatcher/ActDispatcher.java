/*
 * Handles a player's action on another entity once the sender is signed for data.id. The target
 * must exist and be active, and its dna.actions mask must hold every bit of the action: a mask of
 * 0b0110 permits 0b0100 but not 0b1000. Accepted VIEW, PICK, SWITCH and ROTATE go to the player's
 * TaskManager; any other action value is dropped with no reply.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Action;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.task.TaskManager;
import com.pridanix.server.util.Log;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class ActDispatcher implements Dispatcher<Act> {

	@Override
	public void dispatch(Messenger messenger, int dataType, Act data) {
		if (!S.isSigned(messenger, data.id, "ActDispatcher")) {
			return;
		}
		Entity player = S.entity(data.id);
		Entity entity = S.entity(data.targetId);
		if (entity == null || !entity.active) {
			Log.notFound(getClass(), player, data.targetId);
			return;
		} else if ((entity.dna.actions & data.action) != data.action) {
			Log.e(getClass(), player, " can't act on ", entity);
			return;
		}
		TaskManager tasks = S.entityTasks(data.id);
		if (data.action == Action.VIEW) {
			tasks.view(data);
		} else if (data.action == Action.PICK) {
			tasks.pick(data);
		} else if (data.action == Action.SWITCH) {
			tasks.switchDna(data);
		} else if (data.action == Action.ROTATE) {
			tasks.rotate(data);
		} 
	}

}
