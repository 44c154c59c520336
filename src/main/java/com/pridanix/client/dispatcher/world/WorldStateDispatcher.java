/*
 * Copies an incoming world state into the vision's own worldState and sets worldStateChanged so
 * the vision can act on it; skipped while no vision exists.
 */
package com.pridanix.client.dispatcher.world;

import com.pridanix.client.C;
import com.pridanix.core.api.world.WorldState;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class WorldStateDispatcher implements Dispatcher<WorldState> {
	
	@Override
	public void dispatch(Messenger messenger, int dataType, WorldState data) {
		
		if (C.vision != null) {
			
			WorldState.copy(data, C.vision.worldState);
			C.vision.worldStateChanged = true;
		}
	}
}
