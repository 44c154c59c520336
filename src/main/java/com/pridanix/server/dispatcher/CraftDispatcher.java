/*
 * Passes a craft request to the TaskManager of the entity in data.id, but only after S.isSigned
 * accepts the sender for that id; otherwise it is dropped.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Craft;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

/**
 * signed=true
 *
 */
public class CraftDispatcher implements Dispatcher<Craft> {

	@Override
	public void dispatch(Messenger messenger, int dataType, Craft data) {
		if (!S.isSigned(messenger, data.id, "CraftDispatcher")) {
			return;
		}
		S.entityTasks(data.id).craft(data);
	}

}
