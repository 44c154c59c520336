/*
 * Sends a LEAVE message with the current user and player ids to sign out of the game.
 */
package com.pridanix.client.command;

import com.pridanix.client.C;
import com.pridanix.core.api.M;
import com.pridanix.core.api.session.Leave;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

/**
 * leave
 */
public class LeaveCommand extends Command implements CommandHelper {

	@Override
	protected void execute(String[] line) throws CommandException {
		// After a session stops, the messenger is null, so this also guards against sending the -1
		// ids left behind.
		if (C.messenger == null) throw new CommandException("Start the game before calling: " + line[0]);
		Ge.log.s("Leaving game...");
		Leave leave = new Leave();
		leave.userId = C.userId;
		leave.charId = C.playerId;
		C.messenger.send(M.LEAVE, leave);
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Leave the game (sign out)";
	}
}
