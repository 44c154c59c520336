/*
 * Applies a motion state update to the entity with the message's id via getOrCreate; it is skipped
 * while the entity table is not yet set.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.core.api.state.MotionState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class MotionStateDispatcher implements Dispatcher<MotionState> {

	@Override
	public void dispatch(Messenger messenger, int dataType, MotionState data) {
		
		if (C.entities != null) {
			
			C.entities.getOrCreate(data.id).setMotionState(data);
		}
	}
}
