/*
 * Stops the game, then the network server, and then clears Ge.running.
 */
package com.pridanix.server.command;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

/** Exits the server
 * 
 */
public class ExitCommand extends Command implements CommandHelper {
	
	StopGameCommand stopGameCommand = new StopGameCommand();
	StopServerCommand stopServerCommand = new StopServerCommand();
	
	@Override
	public void execute (String[] request) {
		stopGameCommand.execute(request);
		stopServerCommand.execute(request);
		// Cleared only after both stops have returned.
		Ge.running = false;
	}

	@Override
	public String getParamsHelp () {
		return "";
	}

	@Override
	public String getUsageHelp () {
		return "Stop the game and exit";
	}
}
