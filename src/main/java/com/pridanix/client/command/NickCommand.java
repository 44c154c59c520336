/*
 * Renames the player by editing the local character state and sending the whole state to the
 * server.
 */
package com.pridanix.client.command;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.M;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

/**
 * nick | nickname
 */
public class NickCommand extends Command implements CommandHelper {

	@Override
	protected void execute(String[] line) throws CommandException {
		if (C.messenger == null) throw new CommandException("Start the game before calling: " + line[0]);
		
		Entity player = C.entities.get(C.playerId);
		// When the player entity is not in C.entities, nothing is changed or sent and no error is
		// raised.
		if (player != null) {
			player.charState.name = getString(line, 1);
			C.messenger.send(M.CHAR_STATE, player.charState);
		}
	}

	@Override
	public String getParamsHelp() {
		return "nickname";
	}

	@Override
	public String getUsageHelp() {
		return "Change your nickname";
	}
}
