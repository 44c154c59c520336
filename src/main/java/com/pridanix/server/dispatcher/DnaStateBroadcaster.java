/*
 * Applies a signed sender's dna change to its entity and broadcasts the result to all sessions.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.M;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class DnaStateBroadcaster implements Dispatcher<DnaState> {

	@Override
	public void dispatch(Messenger messenger, int dataType, DnaState data) {
		if (!S.isSigned(messenger, data.id, "DnaStateBroadcaster")) {
			return;
		}
		// The broadcast carries player.dnaState after setDnaState, not the incoming data, so every
		// client receives the state as the server holds it.
		Entity player = S.world.entities.get(data.id);
		player.setDnaState(data);
		Ge.log.v(player + " changed dna to: " + data.dna.name);
		// All must receive who changed dna state and to what
		S.sessions.broadcast(M.DNA_STATE, player.dnaState);
	}
}
