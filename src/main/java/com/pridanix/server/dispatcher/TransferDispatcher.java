/*
 * Hands a transfer request to the TaskManager of the entity in data.id, and only after S.isSigned
 * accepts the sender for that id.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Transfer;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

/**
 * signed=true
 *
 */
public class TransferDispatcher implements Dispatcher<Transfer> {

	@Override
	public void dispatch(Messenger messenger, int dataType, Transfer data) {
		if (!S.isSigned(messenger, data.id, "TransferDispatcher")) {
			return;
		}
		S.entityTasks(data.id).transfer(data);
	}

}
