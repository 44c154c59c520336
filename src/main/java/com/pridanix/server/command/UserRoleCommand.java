/*
 * Changes a stored user's role from the console. The second request element names the user and the
 * third gives the role number. A missing user ends in a CommandException after the store is
 * closed; otherwise the role is set, logged, saved and the store closed.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

import java.io.IOException;

public class UserRoleCommand extends Command implements CommandHelper {

	@Override
	protected void execute(String[] request) throws CommandException {
		UserDao dao = UserDao.create(S.directoryData);
		try {
			String username = getString(request, 1);
			dao.open();
			User user = dao.find(username);
			if (user == null) {
				dao.close();
				throw new CommandException("User " + username + " doesn't exists");
			}
			int role = getInt(request, 2);
			// Only ROLE_PLAYER, ROLE_MODERATOR and ROLE_BANNED are stored as given. Any other
			// number, ROLE_PENDING's own value included, falls to the default and stores
			// ROLE_PENDING, so an unknown input never leaves an undefined role on the user.
			switch (role) {
			case User.ROLE_PLAYER:
				Ge.log.s(username + " role set to PLAYER");
				user.role = role;
				break;
			case User.ROLE_MODERATOR:
				Ge.log.s(username + " role set to MODERATOR");
				user.role = role;
				break;
			case User.ROLE_BANNED:
				Ge.log.s(username + " role set to BANNED");
				user.role = role;
				break;
			default:
				Ge.log.s(username + " role set to PENDING");
				user.role = User.ROLE_PENDING;
				break;
			}
			dao.save();
			dao.close();
		} catch (IOException e) {
			throw new CommandException("Unable to access users data", e);
		}
	}

	@Override
	public String getParamsHelp() {
		return "username role";
	}

	@Override
	public String getUsageHelp() {
		return "Roles [0 Pending, 1 Player, 2 Moderator, 3 Banned]";
	}


}
