package com.pridanix.server.dispatcher;

import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.server.S;
import com.pridanix.server.command.ServerCommander;

import fabrica.ge.command.CommandException;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class SudoDispatcher implements Dispatcher<ChatMessage> {
	// Its own, because in single-player Ge.commander is the client's.
	private final ServerCommander commander = new ServerCommander();

	@Override
	public void dispatch(Messenger messenger, int dataType, ChatMessage data) {
		if (!S.isSigned(messenger, data.id, "SudoDispatcher")) {
			return;
		}
		String commandLine = data.text.replaceFirst("/", "");
		try {
			commander.execute(commandLine);
		} catch (CommandException e) {
			data.text = e.getMessage();
			// Send error response only to user who asked for
			S.sessions.getByPlayerId(data.id).messenger.send(100, data);
		}
	}

}
