/*
 * Hands a move request to the TaskManager of the entity in data.id once S.isSigned accepts the
 * sender for that id.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Move;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

/**
 * signed=true
 *
 */
public class MoveDispatcher implements Dispatcher<Move> {

	@Override
	public void dispatch(Messenger messenger, int dataType, Move data) {
		if (!S.isSigned(messenger, data.id, "MoveDispatcher")) {
			return;
		}
		S.entityTasks(data.id).move(data);
	}

}
