/*
 * Decides whether a client may join the world. It runs without S.isSigned, as the sender has no
 * character until initPlayer creates one here. Refusals get a JoinResponse only; an admitted
 * client gets a session, a new character and the map name.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.M;
import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.types.Constants;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

/**
 * unsigned=true
 *
 */
public class JoinRequestDispatcher implements Dispatcher<JoinRequest> {

	@Override
	public void dispatch(Messenger incomingMessenger, int dataType, JoinRequest request) {
		// The response starts as unauthorized with charId -1, so every refusal sends those values.
		JoinResponse response = new JoinResponse();
		response.userId = Constants.UNAUTHORIZED_ID;
		response.charId = -1;
		// While no world exists or it is still loading, the reply carries code 1 and
		// MSG_WORLD_NOT_STARTED, and the authorizer is never consulted.
		if (S.world == null || S.world.loading) {
			Ge.log.e("Can't allow user (" + request.token + "), world is not started yet");
			response.code = 1;
			response.message = Constants.MSG_WORLD_NOT_STARTED;
			incomingMessenger.send(M.JOIN_RESPONSE, response);
			return;
		}
		S.userAuthorizer.authorize(request, response);
		
		// Only code 2 from the authorizer admits the client; any other code is sent back as the
		// authorizer left it.
		if (response.code == 2) {
			response.map = S.world.name;
			Ge.log.v("Authorized " + request.token + " to join game");
			Entity newPlayer = S.world.initPlayer(request.token);
			response.charId = newPlayer.id;
			S.sessions.join(response.userId, request.token, incomingMessenger, newPlayer);
			// The response with the charId goes out before any entity states. Every active session
			// then receives the new player's states.
			incomingMessenger.send(M.JOIN_RESPONSE, response);
			// All clients must receive new user's state
			for (Session session: S.sessions.active) {
				newPlayer.sendAllStates(session.messenger);
			}
		} else {
			Ge.log.v("Denied " + request.token + " to join the game");
			incomingMessenger.send(M.JOIN_RESPONSE, response);
		}
	}

}
