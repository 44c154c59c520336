/*
 * Builds a Craft request from the crafter id and dna id arguments and sends it as the current
 * player.
 */
package com.pridanix.client.command;

import com.pridanix.client.C;
import com.pridanix.core.api.M;
import com.pridanix.core.api.player.Craft;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

/**
 * craft | crafterId dnaToCraftId
 */
public class CraftCommand extends Command implements CommandHelper {
	/**
	 * Reused across calls; every field is reassigned before sending.
	 */
	Craft craft = new Craft();

	@Override
	protected void execute(String[] line) throws CommandException {
		if (C.messenger == null) throw new CommandException("Start the game before calling: " + line[0]);
		craft.id = C.playerId;
		// "me" means the player acts as the crafter.
		craft.crafterId =("me".equals(getString(line, 1))) ? C.playerId : getInt(line, 1);
		// Narrowed to short, so an id beyond its range wraps: 70000 becomes 4464.
		craft.dnaToCraftId = (short) getInt(line, 2);
		// Made where the player stands and picked into the bag, as the CRAFT button does.
		craft.pick = true;
		C.messenger.send(M.CRAFT, craft);
	}

	@Override
	public String getParamsHelp() {
		return "crafterId dnaId";
	}

	@Override
	public String getUsageHelp() {
		return "crafts a new item of (dnaId) using the crafter (crafterId)";
	}
}
