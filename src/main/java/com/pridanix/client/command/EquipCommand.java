/*
 * Sends an EQUIP message putting the item with the given id into the slot named by the second
 * argument.
 */
package com.pridanix.client.command;

import com.pridanix.client.C;
import com.pridanix.core.api.M;
import com.pridanix.core.api.player.Equip;
import com.pridanix.core.types.EquipSlot;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

/**
 * equip | itemId equipSlot 
 */
public class EquipCommand extends Command implements CommandHelper {
	Equip equip = new Equip();

	@Override
	protected void execute(String[] line) throws CommandException {
		if (C.messenger == null) throw new CommandException("Start the game before calling: " + line[0]);
		equip.id = C.playerId;
		equip.itemId = getInt(line, 1);
		// The slot name from the usage list is mapped by EquipSlot.parse and then narrowed to a
		// byte for the message.
		equip.equipSlot = (byte) EquipSlot.parse(getString(line, 2));
		C.messenger.send(M.EQUIP, equip);
	}
	
	@Override
	public String getParamsHelp() {
		return "itemId slot";
	}

	@Override
	public String getUsageHelp() {
		return "equip item on slot (head|body|feet|lefthand|righthand)";
	}
}
