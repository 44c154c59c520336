/*
 * Registers a new user from the console. It opens the user store in S.directoryData and refuses a
 * token that is already present; otherwise it adds a User with the next id and the player role,
 * saves the store, logs the token and closes the store. Storage failures become a CommandException
 * carrying the IOException as its cause.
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

public class UserAddCommand extends Command implements CommandHelper {

	@Override
	protected void execute(String[] request) throws CommandException {
		UserDao dao = UserDao.create(S.directoryData);
		
		try {
			String token = getString(request, 1);
			dao.open();
			User user = dao.find(token);
			// A duplicate token closes the store before throwing, so the existing entry is left as
			// it was and nothing is saved.
			if (user != null) {
				dao.close();
				throw new CommandException("User " + token + " already exists");
			}
			User newUser = new User();
			newUser.id = dao.nextId();
			newUser.role = User.ROLE_PLAYER;
			newUser.token = token;
			dao.add(newUser);
			dao.save();
			
			Ge.log.s("User added: " + token);
			
			dao.close();
		} catch (IOException e) {
			throw new CommandException("Unable to access users data", e);
		}
	}

	@Override
	public String getParamsHelp() {
		return "username";
	}

	@Override
	public String getUsageHelp() {
		return "Add a new user";
	}
	
}
