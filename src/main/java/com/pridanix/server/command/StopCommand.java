/*
 * Stops the network server first and then the game.
 */
package com.pridanix.server.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

/** Stops game & server
 * 
 */
public class StopCommand extends Command implements CommandHelper {
	
	StopGameCommand stopGameCommand = new StopGameCommand();
	StopServerCommand stopServerCommand = new StopServerCommand();
	
	@Override
	public void execute(String[] request) {
		// Stopping the server first also ends discovery before the game thread and its sessions
		// are shut down.
		stopServerCommand.execute(request);
		stopGameCommand.execute(request);
	}
	@Override
	public String getParamsHelp() {
		return "";
	}
	@Override
	public String getUsageHelp() {
		return "Stops the game and the server";
	}
}
