/*
 * Kicks all sessions, stops the game thread and waits for its final save, and leaves the network
 * server running.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

/** Stops the game (not the server)
 * 
 */
public class StopGameCommand extends Command implements CommandHelper {
	
	@Override
	public void execute(String[] request) {
		// Returns after the game thread has ended, unless it is called from that thread.
		S.stopGameThread();
		Ge.log.s("Game stopped");
	}
	
	@Override
	public String getParamsHelp() {
		return "";
	}
	
	@Override
	public String getUsageHelp() {
		return "Stops the game";
	}
}
