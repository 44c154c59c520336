/*
 * Logs server-sent message text with a "Server:" prefix, skipping null or empty text so no blank
 * server lines appear.
 */
package com.pridanix.client.dispatcher.session;

import com.pridanix.core.api.chat.ChatMessage;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class SudoDispatcher implements Dispatcher<ChatMessage> {
	
	@Override
	public void dispatch(Messenger messenger, int dataType, ChatMessage data) {
		
		if (data.text != null && data.text.length() > 0) {
			
			Ge.log.s("Server: " + data.text);
		}
	}
}
