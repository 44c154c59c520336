/*
 * Applies a character state change to an entity and broadcasts the entity's resulting charState to
 * all sessions. The entity then reacts with RENAME, using its own id.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.M;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class CharStateBroadcaster implements Dispatcher<CharState> {

	@Override
	public void dispatch(Messenger messenger, int dataType, CharState data) {
		Entity player = S.world.entities.get(data.id);
		// The signature check runs only when the entity is missing or has controlled set; an
		// existing entity with controlled false takes the state without it.
		if ((player == null || player.controlled) && !S.isSigned(messenger, data.id, "CharStateBroadcaster")) {
			return;
		}
		player.setCharState(data);
		Ge.log.v(player + "'s state changed to " + player.charState.name);

		// All must receive who changed char state and to what
		S.sessions.broadcast(M.CHAR_STATE, player.charState);
		player.react(Reaction.RENAME, player.id);
	}
}
