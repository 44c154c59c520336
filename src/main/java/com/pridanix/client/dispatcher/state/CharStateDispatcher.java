/*
 * Applies a character state update to the entity with the message's id, fetched or created through
 * getOrCreate. Updates that arrive before the entity table exists are dropped.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.state.CharState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class CharStateDispatcher implements Dispatcher<CharState> {

	@Override
	public void dispatch(Messenger messenger, int dataType, CharState data) {
		
		if (C.entities != null) {
			
			Entity entity = C.entities.getOrCreate(data.id);
			entity.setCharState(data);
		}
	}
}
