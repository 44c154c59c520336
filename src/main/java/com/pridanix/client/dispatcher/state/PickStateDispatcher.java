/*
 * Passes a pick state update to the entity with the message's id, obtained with getOrCreate, and
 * does nothing while the client has no entity table.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.state.PickState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class PickStateDispatcher implements Dispatcher<PickState> {

	@Override
	public void dispatch(Messenger messenger, int dataType, PickState data) {
		
		if (C.entities != null) {
			
			Entity entity = C.entities.getOrCreate(data.id);
			entity.setPickState(data);
		}
	}
}
