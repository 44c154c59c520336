/*
 * Copies a DNA state update onto the entity with the message's id via getOrCreate; it is ignored
 * while the entity table is null.
 */
package com.pridanix.client.dispatcher.state;

import com.pridanix.client.C;
import com.pridanix.core.api.state.DnaState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class DnaStateDispatcher implements Dispatcher<DnaState> {

	@Override
	public void dispatch(Messenger messenger, int dataType, DnaState data) {
		
		if (C.entities != null) {
			
			C.entities.getOrCreate(data.id).setDnaState(data);
		}
	}
}
