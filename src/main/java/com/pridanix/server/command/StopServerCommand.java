/*
 * Ends session discovery and closes the network server, and leaves the game loop running.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

/** Stops the server (not the game)
 * 
 */
public class StopServerCommand extends Command implements CommandHelper {
	
	@Override
	public void execute(String[] request) {
		Ge.log.s("Stopping server...");
		// Discovery is stopped before the listener closes.
		S.sessions.stopDiscovery();
		S.stopServer();
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Stops the server (but not the game)";
	}
}
