/*
 * Asks the server to move the player to the integer x and y given as arguments.
 */
package com.pridanix.client.command;

import com.pridanix.client.C;
import com.pridanix.core.api.M;
import com.pridanix.core.api.player.Move;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;

/**
 * move | x y (integers)
 */
public class MoveCommand extends Command {

	@Override
	protected void execute(String[] line) throws CommandException {
		// Throws CommandException before any message is built when no game is running.
		if (C.messenger == null) throw new CommandException("Start the game before calling: " + line[0]);
		Move move = new Move();
		move.id = C.playerId;
		move.x = getInt(line, 1);
		move.y = getInt(line, 2);
		C.messenger.send(M.MOVE, move);
	}
}
