/*
 * Handles a player leaving. After the signature check on data.charId, the Leave goes to every
 * active session and then the session for data.userId is removed.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.session.Leave;
import com.pridanix.server.S;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class LeaveBroadcaster implements Dispatcher<Leave> {

	@Override
	public void dispatch(Messenger messenger, int dataType, Leave data) {
		if (!S.isSigned(messenger, data.charId, null)) {
			return;
		}
		Session leavingUser = S.sessions.get(data.userId);
		// Only the sender's own session leaves; S.isSigned has found the character to be its own
		if (leavingUser != messenger.getUserData()) {
			return;
		}
		// The leaver is still in the active list here, so it also receives its own Leave.
		for (int i = 0; i < S.sessions.active.length; i++) {
			S.sessions.active[i].messenger.send(dataType, data);
		}
		Ge.log.v("Player left: " + leavingUser.token);
		// First send remaining players Leave message, then remove leaving user
		// from sessions
		S.sessions.leave(data.userId);
	}

}
