/*
 * Applies a position state update to the entity with the message's id through getOrCreate,
 * ignoring the message while C.entities is null.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.core.api.state.PositionState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class PositionStateDispatcher implements Dispatcher<PositionState> {

	@Override
	public void dispatch(Messenger messenger, int dataType, PositionState data) {
		
		if (C.entities != null) {
			
			C.entities.getOrCreate(data.id).setPositionState(data);
		}
	}
}
