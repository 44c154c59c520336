/*
 * Sets the life state of the entity with the message's id, then clears its container, so every
 * life state update empties it. The update is dropped while there is no entity table.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.state.LifeState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class LifeStateDispatcher implements Dispatcher<LifeState> {

	@Override
	public void dispatch(Messenger messenger, int dataType, LifeState data) {
		
		if (C.entities != null) {
			
			Entity entity = C.entities.getOrCreate(data.id);
			entity.setLifeState(data);
			entity.clearContainer();
		}
	}
}
