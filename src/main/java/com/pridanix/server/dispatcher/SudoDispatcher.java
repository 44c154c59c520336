/*
 * Runs a chat line as a server command for a moderator. After the signature check, the first "/"
 * is removed and the sender's role is looked up by its session token; a non-moderator gets an
 * access-denied error. Any CommandException text is sent back on SUDO only to the session holding
 * data.id, and a successful command sends nothing here.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.M;
import com.pridanix.core.api.chat.ChatMessage;
import com.pridanix.server.S;
import com.pridanix.server.command.ServerCommander;
import com.pridanix.server.session.Session;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import fabrica.ge.command.CommandException;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

import java.io.IOException;

public class SudoDispatcher implements Dispatcher<ChatMessage> {
	// Its own, because in single-player Ge.commander is the client's.
	private final ServerCommander commander = new ServerCommander();

	@Override
	public void dispatch(Messenger messenger, int dataType, ChatMessage data) {
		if (!S.isSigned(messenger, data.id, "SudoDispatcher")) {
			return;
		}
		// replaceFirst drops the first slash wherever it is, so "/user list" becomes "user list"
		// and "a/b" becomes "ab".
		String commandLine = data.text.replaceFirst("/", "");
		try {
			if (!isModerator(messenger)) {
				throw new CommandException("Access denied: " + commandLine);
			}
			commander.execute(commandLine);
		} catch (CommandException e) {
			// The incoming ChatMessage is reused as the reply, with its text replaced by the
			// error.
			data.text = e.getMessage();
			// Send error response only to user who asked for
			S.sessions.getByPlayerId(data.id).messenger.send(M.SUDO, data);
		}
	}

	/**
	 * Only a moderator runs server commands: the role is read from the users of the sender's own
	 * session, whatever id the message carries.
	 */
	private static boolean isModerator(Messenger messenger) throws CommandException {
		UserDao dao = UserDao.create(S.directoryData);
		try {
			dao.open();
			// S.isSigned has found the sender's session
			User user = dao.find(((Session) messenger.getUserData()).token);
			dao.close();
			// A user missing from the store, or with any role other than ROLE_MODERATOR,
			// ROLE_BANNED included, is refused.
			return user != null && user.role == User.ROLE_MODERATOR;
		} catch (IOException e) {
			throw new CommandException("Unable to access users data", e);
		}
	}

}
