/*
 * Relays a signed chat message unchanged to every active session, the sender's included.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.server.S;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class ChatBroadcaster implements Dispatcher<ChatMessage> {

	@Override
	public void dispatch(Messenger messenger, int dataType, ChatMessage data) {
		if (!S.isSigned(messenger, data.id, "ChatBroadcaster")) {
			return;
		}
		
		for (int i = 0; i < S.sessions.active.length; i++) {
			Session session = S.sessions.active[i];
			session.messenger.send(dataType, data);
			// The sender's session is matched by messenger identity, so each message is logged
			// once, under the sender's token.
			if (session.messenger == messenger) {
				Ge.log.s("Message from " + session.token + ": " + data.text);
			}
		}
	}

}
