/*
 * Prints every stored user to Ge.log, one line each with id, token and bracketed role name, or a
 * single notice when the store holds none; store access failures surface as a CommandException.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;

import java.io.IOException;
import java.util.List;

public class UserListCommand extends Command {

	@Override
	protected void execute(String[] request) throws CommandException {
		UserDao dao = UserDao.create(S.directoryData);
		try {
			dao.open();
			List<User> list = dao.listAll();
			if (list.isEmpty()) {
				Ge.log.s("No users registered");
			} else {
				for (User user: list) {
					Ge.log.s(user.id + " " + user.token + " [" + User.getRoleString(user.role) + "]");
				}
			}
			dao.close();
		} catch (IOException e) {
			throw new CommandException("Unable to access users data", e);
		}
	}


}
