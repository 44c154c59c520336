/*
 * Sends an ACT message applying the action byte fixed at construction to a target entity, shared
 * by the view, pick, switch and rotate commands.
 */
package com.pridanix.client.command;

import com.pridanix.client.C;
import com.pridanix.core.api.M;
import com.pridanix.core.api.player.Act;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

/**
 * view|pick|switch|rotate | entityId (or "me")
 */
public class ActCommand extends Command implements CommandHelper {
	/**
	 * One Act object is reused, its fields overwritten on every call.
	 */
	Act act = new Act();
	private byte action;

	public ActCommand(byte action) {
		this.action = action;
	}

	@Override
	protected void execute(String[] line) throws CommandException {
		if (C.messenger == null) throw new CommandException("Start the game before calling: " + line[0]);
		act.id = C.playerId;
		// "pick me" targets the player's own id; "pick 42" targets entity 42.
		act.targetId = ("me".equals(getString(line, 1))) ? C.playerId : getInt(line, 1);
		act.action = action;
		C.messenger.send(M.ACT, act);
	}

	@Override
	public String getParamsHelp() {
		return "id";
	}

	@Override
	public String getUsageHelp() {
		return "acts on entity with selected id";
	}
}
