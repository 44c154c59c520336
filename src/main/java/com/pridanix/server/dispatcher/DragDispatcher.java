/*
 * Hands a drag request, carried as a Drop, to the TaskManager of the entity in data.id once
 * S.isSigned accepts the sender.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Drop;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

/**
 * signed=true
 *
 */
public class DragDispatcher implements Dispatcher<Drop> {

	@Override
	public void dispatch(Messenger messenger, int dataType, Drop data) {
		if (!S.isSigned(messenger, data.id, "DragDispatcher")) {
			return;
		}
		S.entityTasks(data.id).drag(data);
	}

}
