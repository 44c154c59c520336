/*
 * Logs an incoming chat line, prefixed with the sender's entity name when the entity table returns
 * an entity for the id.
 */
package com.pridanix.client.dispatcher.chat;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.chat.ChatMessage;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class ChatDispatcher implements Dispatcher<ChatMessage> {

	@Override
	public void dispatch(Messenger messenger, int dataType, ChatMessage data) {
		
		Entity user = C.entities.getOrCreate(data.id);
		
		if (user != null) {

			Ge.log.s(user.name + " says: " + data.text);
			
		} else {

			// Reached when getOrCreate yields null; the raw numeric id stands in for the name.
			Ge.log.s(data.id + " says: " + data.text);
		}
	}
}
