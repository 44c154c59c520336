/*
 * Starts a modify task for a signed player, unless it repeats the one already running.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Modify;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.task.ModifyTask;
import com.pridanix.server.task.Task;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

/**
 * signed=true
 *
 */
public class ModifyDispatcher implements Dispatcher<Modify> {

	@Override
	public void dispatch(Messenger messenger, int dataType, Modify data) {
		if (!S.isSigned(messenger, data.id, "ModifyDispatcher")) {
			return;
		}
		Entity player = S.entity(data.id);
		Task<?> task = player.taskManager.currentTask();
		// Ignore a request repeating the modification already in progress
		if (task instanceof ModifyTask) {
			ModifyTask modifyTask = (ModifyTask)task;
			// Example: a running ModifyTask on target 12 with modifier 5 drops a request for 12
			// and 5. Modifier 6, or a task with a null target or modifier, lets taskManager.modify
			// run.
			if (modifyTask.target != null && modifyTask.modifier != null 
					&& modifyTask.target.id == data.targetId && modifyTask.modifier.id == data.modifierId) {
				return;
			}
		}

		player.taskManager.modify(data);
	}

}
